/*
 * Holds one column value together with its type code, original value, bound view id and a change
 * flag, and converts between raw input, stored objects and display text. setValue coerces input by
 * type code and marks the field changed; toString(pattern) formats the stored value for display.
 * Parceling writes the whole object as one Gson JSON string, and CREATOR reads it back and calls
 * restoreTypes so numbers and dates regain their stored Java types.
 */
package com.pelrerix.dbmg.asa;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DbField  implements Parcelable  {
	 
	short type;  
	Object value;
	/**
	 * Kept apart from value so callers can compare against what was read originally; setValue
	 * never touches it.
	 */
	Object origValue;
	int viewId;
	boolean isChanged = false;
	DbField(short _type, Object _value) {
		type = _type;
		value = _value; 
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Coerces by type code. Codes 1 and 2 accept an optional minus and digits, so "-42" becomes
	 * -42 and "4.5" becomes 0. Codes 6 and 13 parse dd.MM.yyyy strings into java.sql.Date, using
	 * the current date when parsing fails. Code 3 turns "2.5" into 2.5f and empty or non-numeric
	 * text into 0.0f. Non-string input for 3, 6 and 13 is stored as is.
	 */
	public void setValue(Object value) {
		try {
		
		switch (type)
		{
		case 9:
			this.value = value;
			break;
		case 1:
		case 2:
			 if(value.toString().matches("-?\\d+"))
				 this.value = Integer.valueOf( value.toString());
			 else
				 this.value=0;
			break;
		case 13:
		case 6:
			if(value.getClass() ==  String.class )
			{
				SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
				Date td;
				try {
					td =  format.parse( value.toString());
				} catch (ParseException e) { 
					td           = new Date();
				} 
				
				 this.value = new java.sql.Date(td.getTime());  
			} else 
				this.value = value;
			break;
		case 3:
			try {
				if(value.getClass() ==  String.class ){
					if(!value.toString().isEmpty())
						this.value = Float.valueOf(value.toString());
					else
						this.value = 0.0f;
				} else 
					this.value = value;
			} catch (NumberFormatException e) {
				this.value = 0.0f ;
			}
			break;
		}
		}
		catch(NullPointerException e)
		{
			//do nothing
		}
		// A null value leaves the stored value unchanged, except under code 9, which stores it.
		// The field is still marked changed, as it is for codes not handled above.
		isChanged = true;
 		
	}

	public Object getOrigValue() {
		return origValue;
	}

	public void setOrigValue(Object origValue) {
		this.origValue = origValue;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}


	public boolean isChanged() {
		return  isChanged;
	}
	
	public void setIsChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}

	public String toString(String _pattern)
	{
		String ret = "";

		 // The decimal separator is forced to '.' so the output does not depend on the device
		 // locale.
		 DecimalFormatSymbols fmSymb= DecimalFormatSymbols.getInstance();
		 fmSymb.setDecimalSeparator('.');
		 DecimalFormat nf = new DecimalFormat("#", fmSymb);
		
			try {  
		        switch (type){ 
		        case 9:
		        	ret = value.toString(); 
		        	break;
		        case 2:    	   
		     	    nf.applyPattern( _pattern.equals("" ) ? "###" : _pattern );
		        	 
		        	// With no pattern, a zero Integer is shown blank; with a pattern it is
		        	// formatted, so 0 under "00" gives "00".
		        	if(( value.equals(0) && _pattern.equals("") ) )
			        	ret = "";
		        	else
		        	 	ret = nf.format (value);
		        	break;
		        case 3:
			         // A zero float is always blank, whatever the pattern; otherwise 2.5f with no
			         // pattern gives "2.50".
			         if(value.equals(0.0f))
			        	 return "";

			        nf.applyPattern( _pattern.equals("" ) ? "0.00" : _pattern ); 
			        ret = nf.format (value);

		        	break;
		        case 13:
		        case 6:
		         
		        	ret = (String) DateFormat.format("dd.MM.yyyy", (java.util.Date) value); 
		        	 
		        	break;
		        }  
		       } catch( NullPointerException e){ 
	 
		       }  

		return ret; 
		
	}


	/**
	 * JSON gives numbers back as Double and dates as text; this turns the values read from it back
	 * into the Integer, Float or java.sql.Date that the type holds.
	 */
	void restoreTypes() {
		value = restoreType(value);
		origValue = restoreType(origValue);
	}

	/**
	 * For example, Gson reads a type 2 value back as the Double 7.0, which returns here as Integer
	 * 7. The date pattern must match the one in writeToParcel and CREATOR; text that fails to
	 * parse stays a String.
	 */
	private Object restoreType(Object v) {
		try {
			if (v instanceof Number && (type == 1 || type == 2 || type == 19))
				return ((Number) v).intValue();
			if (v instanceof Number && type == 3)
				return ((Number) v).floatValue();
			if (v instanceof String && (type == 6 || type == 13))
				return new java.sql.Date(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse((String) v).getTime());
		} catch (ParseException e) {
			// left as it came
		}
		return v;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Serializes every non-transient field, both values included, into one string; the date
		// format here must match CREATOR and restoreType.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
		String parcelStr = gson.toJson(this, DbField.class);
		parcel.writeString(parcelStr );		
	}


	 @SuppressWarnings("rawtypes")
     public static final Parcelable.Creator CREATOR
             = new Parcelable.Creator() {
         public DbField createFromParcel(Parcel in) {
        	 
     		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();		
    		String parcelStr = in.readString();
    		DbField newObj = gson.fromJson(parcelStr, DbField.class);
    		// Must run right after fromJson: toString's zero checks compare against Integer 0 and
    		// 0.0f, which a Double would not match.
    		newObj.restoreTypes();
     		return newObj;
         }

         public DbField[] newArray(int size) {
             return new DbField[size];
         }
     };
	
}
