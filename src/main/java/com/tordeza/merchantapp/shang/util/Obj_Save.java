/*
 * Thin wrapper over one SharedPreferences file named "save", opened in mode 0 (private). Every
 * save commits synchronously, and every load returns a fixed default when the key is missing or
 * holds another type: -1 for int, 0 for long and float, "" for string, false for boolean. Profiles
 * and offline data all share this one file, so key names must not clash.
 */
package com.tordeza.merchantapp.shang.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Obj_Save {
	Context context;

	public Obj_Save(Context context) {
		this.context = context;
	}

	//Store number in the memory
	public void saveInt(String key, int value) {
		SharedPreferences user = context.getSharedPreferences("save", 0);
		SharedPreferences.Editor et = user.edit();
		et.putInt(key, value);
		// commit() writes to disk before returning, so a following load in any instance sees the
		// value.
		et.commit();
	}
	//load number from memory
	public int loadInt(String key) {
		// Defaults to -1, so an unset int can be told apart from a stored 0.
		int value = -1;
		try {
			value = context.getSharedPreferences("save", 0).getInt(key, -1);
		} catch (Exception e) {

		}
		return value;
	}
	
	//store long in the memory
	public void saveLong(String key, long value) {
		SharedPreferences user = context.getSharedPreferences("save", 0);
		SharedPreferences.Editor et = user.edit();
		et.putLong(key, value);
		et.commit();
	}
	//load long from memory
	public long loadLong(String key) {
		long value = 0;
		try {
			value = context.getSharedPreferences("save", 0).getLong(key, 0);
		} catch (Exception e) {

		}
		return value;
	}

	//store float in the memory
	public void saveFloat(String key, float value) {
		SharedPreferences user = context.getSharedPreferences("save", 0);
		SharedPreferences.Editor et = user.edit();
		et.putFloat(key, value);
		et.commit();
	}
	//load float from memory
	public float loadFloat(String key) {
		float value = 0;
		try {
			value = context.getSharedPreferences("save", 0).getFloat(key, 0);
		} catch (Exception e) {

		}
		return value;
	}

	//store string in the memory
	public void saveString(String key, String value) {
		SharedPreferences user = context.getSharedPreferences("save", 0);
		SharedPreferences.Editor et = user.edit();
		et.putString(key, value);
		// Android treats a null value as removing the key, and loadString then returns "".
		et.commit();
	}
	//load string from memory
	public String loadString(String key) {
		String value = "";
		try {
			value = context.getSharedPreferences("save", 0).getString(key, "");
			// A stored literal "null" also reads back as "", so saveString("Token", "null") later
			// loads as empty.
			if (value.equals("null")) {
				value = "";
			} else if (value == null) {
				value = "";
			}
		} catch (Exception e) {
			value = "";
		}
		return value;
	}
	
	//store boolean in the memory
	 public void saveBoolean(String key,Boolean checkboxValue){     
         SharedPreferences user = context.getSharedPreferences("save", 0);
         SharedPreferences.Editor et = user.edit();
         // Unboxes the argument, so passing a null Boolean throws NullPointerException.
         et.putBoolean(key, checkboxValue);
         et.commit();                     
	 }
	 //load boolean from memory
	 public Boolean loadBoolean(String key){ 
		 Boolean chkValue = false;
	 	try{
	 		SharedPreferences user = context.getSharedPreferences("save", 0);
	 		chkValue = false;
	        // A key stored as another type throws ClassCastException, which is caught, so the
	        // method returns false.
	        chkValue=user.getBoolean(key, false);
	 	}catch(Exception e){

	 	}
		return chkValue;
	 }

   
    
}
