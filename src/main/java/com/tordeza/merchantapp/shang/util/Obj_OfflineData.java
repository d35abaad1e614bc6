/*
 * Process-wide singleton that caches raw listing responses as strings in Obj_Save, keyed by
 * listing type. Service and product listings get one slot per id, and the category listing has a
 * single slot. Stored values are whatever callers pass in, and getters return "" when nothing is
 * cached.
 */
package com.tordeza.merchantapp.shang.util;

import android.content.Context;

public class Obj_OfflineData {

  private Obj_Save memory;

  private static Obj_OfflineData obj_offlineData;
  private Obj_OfflineData(Context context){
    memory = new Obj_Save(context);
  }
  /**
   * The first caller's context is kept for the life of the process; later contexts are ignored.
   */
  public static Obj_OfflineData getInstance(Context context){
    if(obj_offlineData == null){
      obj_offlineData = new Obj_OfflineData(context);
    }
    return obj_offlineData;
  }

  public final static class Constants {
    public final static String SERVICE_LISTING = "SERVICE_LISTING";
    public final static String CATEGORY_LISTING = "CATEGORY_LISTING";
    public final static String PRODUCT_LISTING = "PRODUCT_LISTING";
  }

  public void setOfflineServiceListing(String id, String value){
    // Example: id "7" stores under "SERVICE_LISTING&id=7", so each id keeps its own cached value.
    memory.saveString(Constants.SERVICE_LISTING + "&id=" + id, value);
  }
  public String getOfflineServiceListing(String id){
    return memory.loadString(Constants.SERVICE_LISTING + "&id=" + id);
  }

  public void setOfflineCategoryListing(String value){
    memory.saveString(Constants.CATEGORY_LISTING, value);
  }
  public String getOfflineCategoryListing(){
    return memory.loadString(Constants.CATEGORY_LISTING);
  }

  public void setOfflineProductListing(String id, String value){
    memory.saveString(Constants.PRODUCT_LISTING + "&id=" + id, value);
  }
  public String getOfflineProductListing(String id){
    return memory.loadString(Constants.PRODUCT_LISTING + "&id=" + id);
  }
}
