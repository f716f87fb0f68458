/*
 * Static helpers for arrays, raw Vectors and Swing combo boxes: copying an array around a removed
 * index, adding to Vectors with optional duplicate checks and natural-order sorting, and changing
 * a combo box without firing its action listeners. The sorting helpers return a new Vector, so
 * callers must keep the returned reference.
 */
package ZenreBex.structures;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;

public class ArraysToolkit {
	/**
	 * Copies old_array into new_array without the element at del_index, so new_array must be
	 * exactly one shorter. Example: {a,b,c,d,e} with del_index 2 gives {a,b,d,e}. A null or empty
	 * array, or an out-of-range index, leaves new_array untouched.
	 */
	public static void deleteElement(Object[] old_array,Object[] new_array,	int del_index) {
		if(new_array==null||old_array==null||old_array.length == 0 || new_array.length==0)
			return ;
		else if(del_index < 0 || del_index >= old_array.length)
			return ;
		else if(del_index == 0){
			System.arraycopy(old_array, 1, new_array, 0, new_array.length);
		}
		else if(del_index == old_array.length-1){
			System.arraycopy(old_array, 0, new_array, 0, new_array.length);
		}
		else{
			System.arraycopy(old_array, 0, new_array, 0, del_index);
			System.arraycopy(old_array, del_index+1, new_array, del_index, new_array.length-del_index);
		}
	}
	/**
	 * Copies all of old_array to the front of new_array and leaves the trailing slots for the
	 * caller, so new_array must be at least as long.
	 */
	public static void appendElement(Object[] old_array,Object[] new_array) {
		if(new_array==null||old_array==null||old_array.length == 0 || new_array.length==0)
			return;
		else{
			System.arraycopy(old_array, 0, new_array, 0, old_array.length);
		}
	}
	/**
	 * A null vector yields a new one-element Vector without sorting. Otherwise the object is also
	 * appended to the caller's vector, and the elements are sorted by natural order, so they must
	 * be mutually Comparable.
	 */
	public static Vector addSorted(Vector vector,Object object){
		if(vector==null){
			vector = new Vector();
			vector.addElement(object);
			return vector;
		}
		if(object==null)return vector;
		vector.addElement(object);
		Object[] array = vector.toArray();
		Arrays.sort(array);
		vector = new Vector();
		for(int i=0;i<array.length;i++)vector.addElement(array[i]);
		return vector;
	}

	/**
	 * Appends in place; with only_new, an element already present by equals() is not added again.
	 */
	public static Vector add(Vector vector,Object object,boolean only_new){
		if(vector==null){
			vector = new Vector();
		}
		if(only_new){
			if(vector.contains(object)) return vector;
		}
		vector.add(object);
		return vector;
	}
	public static Vector addSorted(Vector vector,Object object,boolean only_new){
		if(vector==null){
			vector = new Vector();
		}
		if(only_new){
			if(vector.contains(object)) return vector;
		}
		return addSorted(vector, object);
	}

	public static Vector addSorted(Vector vector,
			Vector add_vector) {
		if(vector==null){
			vector = new Vector();
		}
		if(add_vector==null)return vector;
		for(int i=0;i<add_vector.size();i++)vector.addElement(add_vector.get(i));
		Object[] array = vector.toArray();
	    Arrays.sort(array);
		vector = new Vector();
		for(int i=0;i<array.length;i++)vector.addElement(array[i]);
		return vector;
	}
    
	/**
	 * An empty vector is returned as is; otherwise a new sorted Vector is built with null entries
	 * left out.
	 */
	public static Vector sort(Vector vector) {
        if(vector==null) return null;
        Object[] array = vector.toArray();
        if(array==null||array.length==0)return vector;
        Arrays.sort(array);
        vector = new Vector();
        for(int i=0;i<array.length;i++)if(array[i]!=null)vector.addElement(array[i]);
		return vector;
	}

	
	public static void fillComboBox(JComboBox combobox,Vector vector){
		combobox.removeAllItems();
		if(vector==null) return;
    	for(Enumeration e=vector.elements();e.hasMoreElements();){
    		combobox.addItem(e.nextElement());
    	}
    }

	/**
	 * The listeners are detached while the selection changes, so setSelectedItem triggers none of
	 * them, and are then re-attached in their original order.
	 */
	public static void quietSelectComboBox(JComboBox combobox,Object item){
		ActionListener[] ls = combobox.getActionListeners();
		for(int i=0;i<ls.length;i++)combobox.removeActionListener(ls[i]);
		combobox.setSelectedItem(item);
		for(int i=0;i<ls.length;i++)combobox.addActionListener(ls[i]);
	}
}
