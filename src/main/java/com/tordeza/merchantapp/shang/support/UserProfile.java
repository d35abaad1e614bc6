/*
 * Persists the end-user session in the same Obj_Save preferences file that MerchantProfile uses.
 * Most keys carry an "up_" prefix, which keeps them apart from MerchantProfile's keys. The login
 * flag is "isUserLogin", so the user and merchant login states are stored independently.
 * NotificationBadge and NextRedeemable have no prefix, and the badge key is the one
 * MerchantProfile also uses.
 */
package com.tordeza.merchantapp.shang.support;

import android.content.Context;

import com.tordeza.merchantapp.shang.util.Obj_Save;

public class UserProfile {
    /**
     * Holds no values itself; each getter reads the preferences store, so unset strings come back
     * as "".
     */
    private Obj_Save memory;

    private int NotificationBadge;

    public UserProfile(Context context){
        memory = new Obj_Save(context);
    }

    public String getUserID(){
        return memory.loadString("up_UserID");
    }
    public void setUserID(String UserID){
        memory.saveString("up_UserID", UserID);
    }

    public String getUserName(){
        return memory.loadString("up_UserName");
    }
    public void setUserName(String UserName){
        memory.saveString("up_UserName", UserName);
    }

    public String getName(){
        return memory.loadString("up_Name");
    }
    public void setName(String Name){
        memory.saveString("up_Name", Name);
    }

    public String getEmail(){
        return memory.loadString("up_Email");
    }
    public void setEmail(String Email){
        memory.saveString("up_Email", Email);
    }

    public String getMobile(){
        return memory.loadString("up_Mobile");
    }
    public void setMobile(String Mobile){
        memory.saveString("up_Mobile", Mobile);
    }

    public String getPermission(){
        return memory.loadString("up_Permission");
    }
    public void setPermission(String Permission){
        memory.saveString("up_Permission", Permission);
    }

    public String getCustomerID(){
        return memory.loadString("up_CustomerID");
    }
    public void setCustomerID(String CustomerID){
        memory.saveString("up_CustomerID", CustomerID);
    }

    public String getLoginCount(){
        return memory.loadString("up_LoginCount");
    }
    public void setLoginCount(String LoginCount){
        memory.saveString("up_LoginCount", LoginCount);
    }

    public String getToken(){
        return memory.loadString("up_Token");
    }
    public void setToken(String Token){
        memory.saveString("up_Token", Token);
    }

    public String getLastRedeemable(){
        return memory.loadString("up_LastRedeemable");
    }
    public void setLastRedeemable(String LastRedeemable){
        memory.saveString("up_LastRedeemable", LastRedeemable);
    }

    public boolean isLogin(){
        // Uses "isUserLogin" rather than MerchantProfile's "isLogin", so logging one side out does
        // not change the other.
        return memory.loadBoolean("isUserLogin");
    }
    public void setLogin(boolean isLogin){
        memory.saveBoolean("isUserLogin", isLogin);
    }

    public int getNotificationBadge(){
        // Shares the NotificationBadge key with MerchantProfile; a write here is visible there,
        // and the value is -1 when never set.
        return memory.loadInt("NotificationBadge");
    }
    public void setNotificationBadge(int NotificationBadge){
        memory.saveInt("NotificationBadge", NotificationBadge);
    }

    public void setNextRedeemable(String NextRedeemable){
        // Stored without the "up_" prefix, unlike LastRedeemable.
        memory.saveString("NextRedeemable", NextRedeemable);
    }
    public String getNextRedeemable(){
        return memory.loadString("NextRedeemable");
    }


    /**
     * Blanks every key this class writes except NotificationBadge, then sets the user login flag
     * to false.
     */
    public void clearAllMemory(){
        memory.saveString("up_UserID", "");
        memory.saveString("up_UserName", "");
        memory.saveString("up_Name", "");
        memory.saveString("up_Email", "");
        memory.saveString("up_Mobile", "");
        memory.saveString("up_Permission","");
        memory.saveString("up_CustomerID", "");
        memory.saveString("up_LoginCount", "");
        memory.saveString("up_Token", "");
        memory.saveString("up_LastRedeemable","");
        memory.saveString("NextRedeemable","");

        memory.saveBoolean("isUserLogin", false);
    }
}
