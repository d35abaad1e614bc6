/*
 * Turns raw JSON response strings into list entities for services, categories and products. Each
 * method always returns a new object, and that object stays empty unless the response parses and
 * its "result" field equals "success" in any letter case. Each element of the "list" array becomes
 * one addItemToList call. Every parse error is swallowed, so callers cannot tell a failed response
 * from an empty list, and items added before a failure stay in the result.
 */
package com.tordeza.merchantapp.shang.support;

import com.tordeza.merchantapp.shang.entity.AllCategory;
import com.tordeza.merchantapp.shang.entity.AllProduct;
import com.tordeza.merchantapp.shang.entity.ServiceListing;

import org.json.JSONArray;
import org.json.JSONObject;

public class Obj_JsonDecode {

    public static ServiceListing getServiceListingObject(String responseString){
        ServiceListing obj = new ServiceListing();
        if (responseString != null) {
            try {
                JSONObject json = new JSONObject(responseString);

                // optString yields "" for a missing "result", so an absent field just skips
                // parsing instead of throwing.
                if(json.optString("result").equalsIgnoreCase("success")){
                    // A success response without a "list" array throws here, and the catch below
                    // leaves the object empty.
                    JSONArray jsonArray = json.getJSONArray("list");
                    for(int i=0; i<jsonArray.length(); i++){
                        // optString turns missing fields into "", so an element lacking some keys
                        // still produces an item with blanks.
                        String ServiceID = jsonArray.getJSONObject(i).optString("ServiceID");
                        String Name = jsonArray.getJSONObject(i).optString("Name");

                        String Type = jsonArray.getJSONObject(i).optString("Type");
                        String Description = jsonArray.getJSONObject(i).optString("Description");
                        String Image = jsonArray.getJSONObject(i).optString("Image");
                        String Mode = jsonArray.getJSONObject(i).optString("Mode");

                        // The arguments follow a fixed order, ID, Name, Type, Description, Image,
                        // Mode, which must match the parameter order of
                        // ServiceListing.addItemToList.
                        obj.addItemToList(ServiceID, Name,Type,Description,Image,Mode);
                    }
                }
            }catch(Exception e){}
        }
        return obj;
    }

    public static AllCategory getCategoryListingObject(String responseString){
        AllCategory obj = new AllCategory();
        if (responseString != null) {
            try {
                JSONObject json = new JSONObject(responseString);

                if(json.optString("result").equalsIgnoreCase("success")){
                    JSONArray jsonArray = json.getJSONArray("list");
                    for(int i=0; i<jsonArray.length(); i++){
                        String CategoryID = jsonArray.getJSONObject(i).optString("CategoryID");
                        String Name = jsonArray.getJSONObject(i).optString("Name");
                        String Image = jsonArray.getJSONObject(i).optString("Image");

                        // Example: {"result":"SUCCESS","list":[{"CategoryID":"3","Name":"Food"}]}
                        // adds one item ("3", "Food", "").
                        obj.addItemToList(CategoryID, Name,Image);
                    }
                }
            }catch(Exception e){}
        }
        return obj;
    }

    public static AllProduct getProductListingObject(String responseString){
        AllProduct obj = new AllProduct();
        if (responseString != null) {
            try {
                JSONObject json = new JSONObject(responseString);

                if(json.optString("result").equalsIgnoreCase("success")){
                    JSONArray jsonArray = json.getJSONArray("list");
                    for(int i=0; i<jsonArray.length(); i++){
                        String ProductID = jsonArray.getJSONObject(i).optString("ProductID");
                        String Name = jsonArray.getJSONObject(i).optString("Name");
                        String Image = jsonArray.getJSONObject(i).optString("Image");
                        String Description = jsonArray.getJSONObject(i).optString("Description");

                        // The product order differs from the service order: Image comes before
                        // Description here.
                        obj.addItemToList(ProductID, Name,Image,Description);
                    }
                }
            }catch(Exception e){}
        }
        return obj;
    }


}
