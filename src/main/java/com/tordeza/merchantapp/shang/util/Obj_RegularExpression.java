/*
 * Collection of stateless helpers: input validators built on regular expressions, hashing to
 * fixed-width hex, Base64 and URL encoding, current time and date formatting, and a device
 * identifier lookup. Every method works only on its arguments and system services, so one instance
 * can serve any caller.
 */
package com.tordeza.merchantapp.shang.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Obj_RegularExpression 
{  
	/**
	 * The context is accepted but not stored or used.
	 */
	public Obj_RegularExpression(Context context)
	{   
		
	}

	public String replaceSpace(String str)
	{
		String converted_url = "";  
		// Only spaces are escaped: "a b" becomes "a%20b", while other reserved characters pass
		// through unchanged.
		converted_url = str.replaceAll(" ", "%20");  
		return converted_url;
	}
	
	public boolean isEmpty(String string)
	{
		// True for null or "", but " " counts as non-empty.
		if (TextUtils.isEmpty(string) == true)
			return true;

		return false;
	}
	
	public boolean isDigits(String string)
	{
		// An empty string passes as all digits, because there are no non-digit characters to
		// reject.
		return TextUtils.isDigitsOnly(string);
	}

	public boolean isNameValid(String name) 
	{
		// Needs at least one character, all ASCII letters, digits or spaces: "Ali 2" passes and
		// "O'Neil" fails.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9 ]+$"); // need alphanumeric
		Matcher matcher = pattern.matcher(name);
		return matcher.matches();
	}
	
	public boolean isEmailValid(String name) 
	{
        // matches() requires the whole string to fit: word characters, an @, then a domain with at
        // least one dot.
        Pattern pattern = Pattern.compile("\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches(); 
	}
	
	public boolean isPasswordValid(String name)
	{
		// Exactly 6 to 20 ASCII letters or digits; any symbol or space fails.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6,20}$"); // need alphanumeric
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
	}
	
	public boolean isTelephoneValid(String name)
	{
		// A leading "+" or any separator such as "-" makes the number fail.
		Pattern pattern = Pattern.compile("^\\d+$"); // need only digits
        Matcher matcher = pattern.matcher(name);
        return matcher.matches(); 
	}
	
	public boolean isICNumberValid(String name)
	{
		// Exactly twelve digits; dashes in the input fail the check.
		Pattern pattern = Pattern.compile("^\\d{12}$"); // need 12 digits
        Matcher matcher = pattern.matcher(name);
        return matcher.matches(); 
	}
	
	public String toUTF8(String str)
	{
		String txtUTF8 = null;
		try 
		{
			// Form encoding turns spaces into "+", unlike replaceSpace, which uses "%20". On
			// failure the method returns null.
			txtUTF8 = URLEncoder.encode(str, "utf-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		
		return txtUTF8;
	}
	
	public String toString(Double amount)
	{
		return Double.toString(amount);
	}
	
	public String toString(int num)
	{
		return Integer.toString(num);
	}

	public String toString(Long num)
	{
		return String.valueOf(num);
	}
	
	public String toSHA1(String Key)
	{
		String SHA1 = "";
		try 
		{
		   MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
		   digest.update(Key.getBytes("UTF-8"));

		   // Hex string, left-padded to 40 characters
		   SHA1 = new BigInteger(1, digest.digest()).toString(16);
		   while (SHA1.length() < 40 )
		   {
			   SHA1 = "0" + SHA1; 
		   }
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		return SHA1;
	}
	
	public String toSHA256(String Key)
	{
		String SHA256 = "";
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// Uses the platform default charset, whereas toSHA1 encodes explicitly as UTF-8.
			md.update(Key.getBytes());
			SHA256 = new BigInteger(1, md.digest()).toString(16);
			// Pads to 64 hex characters (32 bytes); the result stays "" if the algorithm is
			// unavailable.
			while (SHA256.length() < 64 )
			{
				SHA256 = "0" + SHA256; 
			}
		}
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		
		return SHA256;
	}
	
	public String toMD5(String Password)
	{
		String MD5 = "";
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(Password.getBytes());
			MD5 = new BigInteger(1, md5.digest()).toString(16);
			// Pads to 32 hex characters (16 bytes).
			while (MD5.length() < 32 )
			{
				MD5 = "0" + MD5; 
			}
		}
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		
		return MD5;
	}
	
	public int getSDKVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public String getUnixTime()
	{
		// Whole seconds since the epoch, truncated.
		long unixTime = System.currentTimeMillis() / 1000L;
		return Long.toString(unixTime);
	}
	
	public String getyyMMdd()
    {
        // Uses the device's default time zone and locale, despite the method's name.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        return df.format(c.getTime());
    }
	
	public String getHHmmss()
    {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        Calendar c = Calendar.getInstance();
        return df.format(c.getTime());
    }
	
	public String getDate(long milliSeconds, String dateFormat)
	{
	    // Create a DateFormatter object for displaying date in specified format.
	    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
	 
	    // The given value is in seconds; convert to milliseconds for the calendar.
	    Calendar calendar = Calendar.getInstance();
	    // The argument is treated as seconds: 86400 formats as one day after the epoch, in the
	    // default time zone.
	    calendar.setTimeInMillis(milliSeconds*1000);
	    return formatter.format(calendar.getTime());
	}
	
	public byte[] toBase64(byte[] str)
	{
		// DEFAULT mode inserts line breaks and a trailing newline into the output.
		return Base64.encode(str, Base64.DEFAULT);
	}
	
	public String toBase64(String str)
	{
		return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
	}
	
	public String DecodeBase64(String str)
	{
		String result = "";
		try {
			// Input is decoded as standard Base64 and the bytes are read as UTF-8.
			byte[] data = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
			  result = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	public String getIMEI(Context c)
	{
	    TelephonyManager m_telephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
	         
	    // The only branch is default, so every phone type returns getDeviceId().
	    switch(m_telephonyManager.getPhoneType())
	    {
	        default:
	            return m_telephonyManager.getDeviceId();
	    }
	}
	
}
