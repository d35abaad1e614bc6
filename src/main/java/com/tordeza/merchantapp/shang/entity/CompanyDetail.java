/*
 * Stores a company's profile, contact, social, listing and schedule settings as strings in
 * Obj_Save, one key per property, rather than in fields of this class. Each getter reads its key
 * and each setter writes it, so values are read fresh on every call and last only as long as
 * Obj_Save keeps them. Structured data such as types, vouchers, branches and schedule time goes in
 * as JSON objects and comes back as JSON text that callers must parse. clearAllMemory overwrites
 * every key with an empty string.
 */
package com.tordeza.merchantapp.shang.entity;

import android.content.Context;

import com.tordeza.merchantapp.shang.util.Obj_Save;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyDetail {

    /**
     * The only state here; nothing is cached, so a setter's write is what the next getter call
     * reads back through this store.
     */
    private Obj_Save memory;

    /**
     * The Context is used only to build the Obj_Save store.
     */
    public CompanyDetail (Context context) {
        memory = new Obj_Save(context);
    }


     /**
      * Each getter returns whatever Obj_Save.loadString gives for its key; after clearAllMemory
      * that is the empty string written there, so callers should treat "" as unset.
      */
     public String getCompany(){
         return memory.loadString("c_Company");
    }
    /**
     * Setters write straight through with no checks, and the string passed is what later getters
     * return.
     */
    public void setCompany(String company){
        memory.saveString("c_Company", company);
    }

    public String getSsm(){
        return memory.loadString("c_Ssm");
    }
    public void setSsm(String ssm){
        memory.saveString("c_Ssm", ssm);
    }

    public String getGst(){
        return memory.loadString("c_Gst");
    }
    public void setGst(String gst){
        memory.saveString("c_Gst", gst);
    }

    public String getName(){
        return memory.loadString("c_Name");
    }
    public void setName(String name){
        memory.saveString("c_Name", name);
    }

    public String getAddress(){
        return memory.loadString("c_Address");
    }
    public void setAddress(String Address){
        memory.saveString("c_Address", Address);
    }

    public String getPostCode(){
        return memory.loadString("c_PostCode");
    }
    public void setPostCode(String PostCode){
        memory.saveString("c_PostCode", PostCode);
    }

    public String getArea(){
        return memory.loadString("c_Area");
    }
    public void setArea(String Area){
        memory.saveString("c_Area", Area);
    }

    public String getState(){
        return memory.loadString("c_State");
    }
    public void setState(String State){
        memory.saveString("c_State", State);
    }

    public String getEmail(){
        return memory.loadString("c_Email");
    }
    public void setEmail(String Email){
        memory.saveString("c_Email", Email);
    }

    public String getMobile(){
        return memory.loadString("c_Mobile");
    }
    public void setMobile(String Mobile){
        memory.saveString("c_Mobile", Mobile);
    }

    public String getWebsite(){
        return memory.loadString("c_Website");
    }
    public void setWebsite(String Website){
        memory.saveString("c_Website", Website);
    }

    /**
     * Coordinates are kept as strings, so callers convert them to numbers themselves.
     */
    public String getLatitude(){
        return memory.loadString("c_Latitude");
    }
    public void setLatitude(String Latitude){
        memory.saveString("c_Latitude", Latitude);
    }

    /**
     * Key and accessor names keep the spelling "Longtitude", and the key must match the one in
     * clearAllMemory character for character.
     */
    public String getLongtitude(){
        return memory.loadString("c_Longtitude");
    }
    public void setLongtitude(String Longtitude){
        memory.saveString("c_Longtitude", Longtitude);
    }

    public String getDescription(){
        return memory.loadString("c_Description");
    }
    public void setDescription(String Description){
        memory.saveString("c_Description", Description);
    }

    public String getLogo(){
        return memory.loadString("c_Logo");
    }
    public void setLogo(String Logo){
        memory.saveString("c_Logo", Logo);
    }

    public String getBackground(){
        return memory.loadString("c_Background");
    }
    public void setBackground(String Background){
        memory.saveString("c_Background", Background);
    }

    public String getWhatsapp(){
        return memory.loadString("c_whatsapp");
    }
    public void setWhatsapp(String whatsapp){
        memory.saveString("c_whatsapp", whatsapp);
    }

    public String getWechat(){
        return memory.loadString("c_wechat");
    }
    public void setWechat(String wechat){
        memory.saveString("c_wechat", wechat);
    }

    public String getLine(){
        return memory.loadString("c_line");
    }
    public void setLine(String line){
        memory.saveString("c_line", line);
    }

    public String getFacebook(){
        return memory.loadString("c_facebook");
    }
    public void setFacebook(String facebook){
        memory.saveString("c_facebook", facebook);
    }

    public String getInstagram(){
        return memory.loadString("c_instagram");
    }
    public void setInstagram(String instagram){
        memory.saveString("c_instagram", instagram);
    }

    public String getTelegram(){
        return memory.loadString("c_telegram");
    }
    public void setTelegram(String telegram){
        memory.saveString("c_telegram", telegram);
    }

    /**
     * Returns the JSON array text saved by setType, not a JSONArray; parsing it with new JSONArray
     * rejects the empty string left by clearAllMemory.
     */
    public String getType(){
        return memory.loadString("c_Type");
    }
    /**
     * Calls toString on the argument, so a null array throws NullPointerException before anything
     * is saved.
     */
    public void setType(JSONArray Type){
        memory.saveString("c_Type", Type.toString());
    }

    public String getProduct(){
        return memory.loadString("c_Product");
    }
    public void setProduct(String Product){
        memory.saveString("c_Product", Product);
    }

    public String getWithCategory(){
        return memory.loadString("c_WithCategory");
    }
    public void setWithCategory(String WithCategory){
        memory.saveString("c_WithCategory", WithCategory);
    }

    public String getGPS(){
        return memory.loadString("c_GPS");
    }
    public void setGPS(String GPS){
        memory.saveString("c_GPS", GPS);
    }

    /**
     * The login state is a string, so callers compare text rather than a boolean.
     */
    public String getLogin(){
        return memory.loadString("c_Login");
    }
    public void setLogin(String Login){
        memory.saveString("c_Login", Login);
    }

    /**
     * c_voucher and c_voucherArray are separate keys, so setting one leaves the other as it was.
     */
    public String getVoucher(){
        return memory.loadString("c_voucher");
    }
    public void setVoucher(String voucher){
        memory.saveString("c_voucher", voucher);
    }

    public String getVoucherArray(){
        return memory.loadString("c_voucherArray");
    }
    /**
     * As with setType, the array is saved as its JSON text, and a null argument throws
     * NullPointerException.
     */
    public void setVoucherArray(JSONArray jsonArrayVoucher){
        memory.saveString("c_voucherArray", jsonArrayVoucher.toString());
    }

    /**
     * Uses the bare key "Title" without the c_ prefix, as Flyer does; clearAllMemory clears the
     * same bare keys.
     */
    public String getTitle(){
        return memory.loadString("Title");
    }
    public void setTitle(String Title){
        memory.saveString("Title", Title);
    }

    public String getTnc(){
        return memory.loadString("c_Tnc");
    }
    public void setTnc(String tnc){
        memory.saveString("c_Tnc", tnc);
    }

    public String getWithBranch(){
        return memory.loadString("c_WithBranch");
    }
    public void setWithBranch(String WithBranch){
        memory.saveString("c_WithBranch", WithBranch);
    }

    public String getBranchArray(){
        return memory.loadString("c_branchArray");
    }
    /**
     * Saved as the array's JSON text, which getBranchArray returns unchanged for the caller to
     * parse.
     */
    public void setBranchArray(JSONArray jsonArrayBranch){
        memory.saveString("c_branchArray", jsonArrayBranch.toString());
    }

    public String getFlyer(){
        return memory.loadString("Flyer");
    }
    public void setFlyer(String Flyer){
        memory.saveString("Flyer", Flyer);
    }

    public String getThemeBackground(){
        return memory.loadString("c_ThemeBackground");
    }
    public void setThemeBackground(String ThemeBackground){
        memory.saveString("c_ThemeBackground", ThemeBackground);
    }

    public String getHours(){
        return memory.loadString("c_Hours");
    }
    public void setHours(String Hours){
        memory.saveString("c_Hours", Hours);
    }

    public String getSchedule(){
        return memory.loadString("c_Schedule");
    }
    public void setSchedule(String Schedule){
        memory.saveString("c_Schedule", Schedule);
    }

    /**
     * Despite its name, returns the JSON object text saved by setScheduleTimeObject, not an array,
     * or "" when null was given.
     */
    public String getScheduleTimeArray(){
        return memory.loadString("c_ScheduleTime");
    }
    /**
     * Unlike the array setters, null is accepted and stored as "", the same value clearAllMemory
     * writes, so a cleared schedule time and a null one read back alike.
     */
    public void setScheduleTimeObject(JSONObject ScheduleTimeObject){
        memory.saveString("c_ScheduleTime", ScheduleTimeObject != null ? ScheduleTimeObject.toString() : "");
    }

    public String getService(){
        return memory.loadString("c_Service");
    }
    public void setService(String Service){
        memory.saveString("c_Service", Service);
    }

    public String getStoreFront(){
        return memory.loadString("c_StoreFront");
    }
    public void setStoreFront(String StoreFront){
        memory.saveString("c_StoreFront", StoreFront);
    }




    /**
     * Overwrites each of the 40 keys used by the accessors with "" instead of removing them. A
     * property added to this class needs its key added here too, or its value survives a clear.
     */
    public void clearAllMemory(){
        memory.saveString("c_Company", "");
        memory.saveString("c_Ssm", "");
        memory.saveString("c_Gst", "");
        memory.saveString("c_Name", "");
        memory.saveString("c_Address", "");
        memory.saveString("c_PostCode", "");
        memory.saveString("c_Area", "");
        memory.saveString("c_State", "");
        memory.saveString("c_Email", "");
        memory.saveString("c_Mobile", "");
        memory.saveString("c_Website", "");
        memory.saveString("c_Latitude", "");
        memory.saveString("c_Longtitude", "");
        memory.saveString("c_Description", "");
        memory.saveString("c_Logo", "");
        memory.saveString("c_Background", "");
        memory.saveString("c_whatsapp", "");
        memory.saveString("c_wechat", "");
        memory.saveString("c_line", "");
        memory.saveString("c_facebook", "");
        memory.saveString("c_instagram", "");
        memory.saveString("c_telegram", "");
        memory.saveString("c_Type", "");
        memory.saveString("c_Product", "");
        memory.saveString("c_WithCategory", "");
        memory.saveString("c_GPS", "");
        memory.saveString("c_Login", "");
        memory.saveString("c_voucher", "");
        memory.saveString("c_voucherArray", "");
        memory.saveString("c_Tnc", "");
        memory.saveString("c_WithBranch", "");
        memory.saveString("c_branchArray", "");
        memory.saveString("Flyer", "");
        memory.saveString("Title", "");
        memory.saveString("c_ThemeBackground", "");
        memory.saveString("c_Hours", "");
        memory.saveString("c_Schedule", "");
        memory.saveString("c_ScheduleTime", "");
        memory.saveString("c_Service", "");
        memory.saveString("c_StoreFront", "");
    }
}
