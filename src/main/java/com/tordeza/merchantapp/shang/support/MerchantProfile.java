/*
 * Persists the merchant session and account details as key/value pairs through Obj_Save, so values
 * survive process restarts rather than living in fields. Each setter writes one key and each
 * getter reads the same key back, so a getter returns "" (or false, or -1 for the badge) until its
 * setter has run. The class shares one preferences file with UserProfile, and the two only stay
 * apart where their key strings differ. clearAllMemory is the logout path: it overwrites every
 * string key and the login flag.
 */
package com.tordeza.merchantapp.shang.support;

import android.content.Context;

import com.tordeza.merchantapp.shang.util.Obj_Save;

public class MerchantProfile {
    /**
     * Every accessor goes through this store, and nothing is cached in the object, so two
     * MerchantProfile instances built from any context see the same values.
     */
    private Obj_Save memory;

    private int NotificationBadge;

    public MerchantProfile(Context context){
        memory = new Obj_Save(context);
    }

    public String getUserID(){
        return memory.loadString("UserID");
    }
    public void setUserID(String UserID){
        memory.saveString("UserID", UserID);
    }

    public String getUserName(){
        return memory.loadString("UserName");
    }
    public void setUserName(String UserName){
        memory.saveString("UserName", UserName);
    }

    public String getName(){
        return memory.loadString("Name");
    }
    public void setName(String Name){
        memory.saveString("Name", Name);
    }

    public String getEmail(){
        return memory.loadString("Email");
    }
    public void setEmail(String Email){
        memory.saveString("Email", Email);
    }

    public String getMobile(){
        return memory.loadString("Mobile");
    }
    public void setMobile(String Mobile){
        memory.saveString("Mobile", Mobile);
    }

    public String getCode(){
        return memory.loadString("Code");
    }
    public void setCode(String Code){
        memory.saveString("Code", Code);
    }

    public String getPermission(){
        return memory.loadString("Permission");
    }
    public void setPermission(String Permission){
        memory.saveString("Permission", Permission);
    }

    public String getPermission2(){
        return memory.loadString("Permission2");
    }
    public void setPermission2(String Permission2){
        memory.saveString("Permission2", Permission2);
    }

    public String getCustomerID(){
        return memory.loadString("CustomerID");
    }
    public void setCustomerID(String CustomerID){
        memory.saveString("CustomerID", CustomerID);
    }

    public String getLoginCount(){
        return memory.loadString("LoginCount");
    }
    public void setLoginCount(String LoginCount){
        memory.saveString("LoginCount", LoginCount);
    }

    public String getToken(){
        return memory.loadString("Token");
    }
    public void setToken(String Token){
        memory.saveString("Token", Token);
    }

    public String getPackageID(){
        return memory.loadString("PackageID");
    }
    public void setPackageID(String PackageID){
        memory.saveString("PackageID", PackageID);
    }

    public String getPersonIncharge(){
        return memory.loadString("PersonIncharge");
    }
    public void setPersonIncharge(String PersonIncharge){
        memory.saveString("PersonIncharge", PersonIncharge);
    }

    public String getCompany(){
        return memory.loadString("Company");
    }
    public void setCompany(String Company){
        memory.saveString("Company", Company);
    }

    public String getPostCode(){
        return memory.loadString("PostCode");
    }
    public void setPostCode(String PostCode){
        memory.saveString("PostCode", PostCode);
    }

    public String getArea(){
        return memory.loadString("Area");
    }
    public void setArea(String Area){
        memory.saveString("Area", Area);
    }

    public String getState(){
        return memory.loadString("State");
    }
    public void setState(String State){
        memory.saveString("State", State);
    }

    public String getStatus(){
        return memory.loadString("Status");
    }
    public void setStatus(String Status){
        memory.saveString("Status", Status);
    }

    public String getResult(){
        // The key is lowercase "result" (likewise "message" and "countdown"), and clearAllMemory
        // must use exactly the same spelling or the value survives a clear.
        return memory.loadString("result");
    }
    public void setResult(String result){
        memory.saveString("result", result);
    }

    public String getMessage(){
        return memory.loadString("message");
    }
    public void setMessage(String message){
        memory.saveString("message", message);
    }


    public String getCountdown(){
        return memory.loadString("countdown");
    }
    public void setCountdown(String countdown){
        memory.saveString("countdown", countdown);
    }

    public boolean isLogin(){
        // Returns false when the flag was never saved, because Obj_Save.loadBoolean defaults to
        // false.
        return memory.loadBoolean("isLogin");
    }
    public void setLogin(boolean isLogin){
        memory.saveBoolean("isLogin", isLogin);
    }

    public int getNotificationBadge(){
        // The unprefixed key NotificationBadge is also read and written by UserProfile, so both
        // classes share one counter; it reads -1 if never set.
        return memory.loadInt("NotificationBadge");
    }
    public void setNotificationBadge(int NotificationBadge){
        memory.saveInt("NotificationBadge", NotificationBadge);
    }

    /**
     * Overwrites values with "" instead of removing keys, which getters treat the same as absent.
     * NotificationBadge is not touched here, so the badge count outlives a clear.
     */
    public void clearAllMemory(){
        memory.saveString("UserID", "");
        memory.saveString("UserName", "");
        memory.saveString("Name", "");
        memory.saveString("Email", "");
        memory.saveString("Mobile", "");
        memory.saveString("Code","");
        memory.saveString("Permission","");
        memory.saveString("Permission2","");
        memory.saveString("CustomerID","");
        memory.saveString("LoginCount", "");
        memory.saveString("Token", "");
        memory.saveString("PackageID","");
        memory.saveString("PersonIncharge", "");
        memory.saveString("Company", "");
        memory.saveString("PostCode", "");
        memory.saveString("Area", "");
        memory.saveString("State", "");
        memory.saveString("Status", "");
        memory.saveString("result", "");
        memory.saveString("message", "");
        memory.saveString("countdown", "");

        // Resetting the flag makes isLogin() return false after a clear, even though the other
        // keys are only blanked.
        memory.saveBoolean("isLogin", false);
    }
}
