package com.welredex.ultralitejni12.support;

/**
 * Growable array of objects. Elements live at 0.._used-1, and delete, pop and clear null the slots
 * they vacate. Lookups compare by identity (==), not equals.
 */
public class VariableArray {

    private int _used;
    private Object[] _array;

    //  Constructor with no initial capacity defaults to a few elements.
    protected VariableArray() {
        _array = new Object[8];
    }

    //  Constructor with an initial capacity.
    protected VariableArray(int nElements) {
        _array = new Object[nElements];
    }

    //  Ensure that the array is of sufficient size to contain
    //  "at_least" subscripts (0..at_least - 1)
    private void ensure(int at_least) {
        // After this call, subscript at_least is valid. Capacity doubles, or becomes at_least + 1
        // when doubling is too small: length 8 with at_least 8 gives 16, and with at_least 40
        // gives 41. A length of 0 grows to at_least + 1.
        int array_size = _array.length;
        if (at_least >= array_size) {
            array_size = (array_size * 2);
            if (at_least >= array_size) {
                array_size = at_least + 1;
            }
            Object[] new_array = new Object[array_size];
            System.arraycopy(_array, 0, new_array, 0, _used);
            _array = new_array;
        }
    }

    //  Appends the element to the array, enlarging it as necessary.
    protected void append_implementation(Object value) {
        // ensure(_used) makes room for the write at subscript _used.
        ensure(_used + 0);
        _array[_used++] = value;
    }

    //  Assigns the contents of source to this array.
    public void assign(VariableArray source) {
        int source_used = source._used;
        if (source_used > 0) {
            ensure(source_used);
            System.arraycopy(source._array, 0, _array, 0, source_used);
        }
        // Note that any elements in the original array beyond what is now
        // being assigned are NOT set to nil.
        _used = source_used;
    }

    //  Removes all elements from the array.
    public void clear() {
        for (int ii = _used; ii > 0;) {
            _array[--ii] = null;
        }
        _used = 0;
    }

    //  Returns the number of elements in the array.
    public int count() {
        return _used;
    }

    //  Deletes a specific element "at" from the array.
    public void delete(int at) {
        // There is no bounds check, so at must be in 0.._used-1. Later elements shift down one and
        // the vacated last slot is nulled.
        for (_used--; at < _used; at++) {
            _array[at] = _array[at + 1];
        }
        _array[_used] = null;
    }

    //  Deletes a specific element from the array.
    public boolean delete(Object value) {
        // The search runs from the end, so the last identical occurrence is removed.
        for (int ii = _used; ii > 0;) {
            if (_array[--ii] == value) {
                delete(ii);
                return true;
            }
        }
        return false;
    }

    //  Returns the element at subscript value.
    public Object elementAt(int value) {
        // Checked only against capacity, not against _used.
        return _array[value];
    }

    //  Returns the first element of the array.
    public Object first() {
        return _array[0];
    }

    //  Inserts the element before the given subscript.
    protected void insert_implementation(int at, Object value) {
        ensure(_used + 0);
        // at must be in 0.._used. Elements shift up one starting from the end, so none is
        // overwritten.
        for (int ii = _used; ii > at;) {
            _array[ii] = _array[--ii];
        }
        _array[at] = value;
        _used++;
    }

    //  Returns the last element of the array.
    public Object last() {
        Object obj = null;
        if (_used > 0) {
            obj = _array[_used - 1];
        }
        return obj;
    }

    //  Returns the last element of the array, and if found, deletes.
    public Object pop() {
        Object obj = null;
        int deleteAt = _used - 1;
        if (deleteAt >= 0) {
            obj = _array[deleteAt];
            _array[deleteAt] = null;
            _used = deleteAt;
        }
        return obj;
    }

    //  If the last element of the array is 'value', deletes it, else
    //  doesn't do anything.
    public void pruneLast(Object value) {
        int deleteAt = _used - 1;
        if (deleteAt >= 0) {
            if (_array[deleteAt] == value) {
                _array[deleteAt] = null;
                _used = deleteAt;
            }
        }
    }

    //  Removes the element at "at" from the array, replacing it with the last element in the array.
    public void remove(int at) {
        int deleteAt = _used - 1;
        if (at <= deleteAt) {
            // Order is not kept, because the last element fills the hole. An at past the end is
            // ignored.
            _array[at] = _array[deleteAt];
            _array[deleteAt] = null;
            _used = deleteAt;
        }
    }

    //  Removes all null elements from the array.
    public void removeNulls() {
        Object obj;
        int fillAt = 0;
        for (int ii = 0, end = _used; ii < end; ii++) {
            obj = _array[ii];
            if (obj != null) {
                _array[fillAt++] = obj;
            }
        }
        _used = fillAt;
    }

    //  Reverses the order of the elements in the array.
    public void reverse() {
        Object obj;
        int ii = 0;
        int jj = _used - 1;
        while (ii < jj) {
            //  swap elements
            obj = _array[ii];
            _array[ii++] = _array[jj];
            _array[jj--] = obj;
        }
    }

    //  Sets the element at "at", enlarging the array as necessary.
    protected void setElementAt_implementation(Object obj, int at) {
        ensure(at);
        _array[at] = obj;
        // Setting past the end raises the count to at + 1, and the slots in between keep whatever
        // they held.
        if (at + 1 > _used) {
            _used = at + 1;
        }
    }

    //  Determines the subscript of an element in the array.
    //  Returns -1 if the value isn't in the array.
    public int subscriptOf(Object value) {
        // Searches by identity from the end and returns the last matching subscript, or -1.
        int ii = _used;
        while (--ii >= 0) {
            if (value == _array[ii]) {
                break;
            }
        }
        return (ii);
    }
}
