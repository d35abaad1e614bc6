/*
 * Builds a serializable list of category entries, each holding an ID, a name and an image string.
 * addItemToList wraps the three values in an AllCategory_Item and appends it, and getList hands
 * back that same list.
 */
package com.tordeza.merchantapp.shang.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllCategory implements Serializable {

    /**
     * Typed as Object, so readers must cast each element back to AllCategory_Item.
     */
    private List<Object> list = new ArrayList<>();

    //to get list of categories.
    public List<Object> getList() {
        return list;
    }


    //to add individual item to list.
    public void addItemToList(String CategoryID, String Name, String Image) {
        AllCategory_Item productDetail = new AllCategory_Item();
        productDetail.setCategoryID(CategoryID);
        productDetail.setName(Name);
        productDetail.setImage(Image);
        list.add(productDetail);
    }


    /**
     * Non-static inner class: each item keeps a reference to its AllCategory, so serializing an
     * item also serializes the outer object and its whole list.
     */
    public class AllCategory_Item implements Serializable {

        private String CategoryID;
        private String Name;
        private String Image;


        public String getCategoryID() {
            return CategoryID;
        }
        public void setCategoryID(String CategoryID) {
            this.CategoryID = CategoryID;
        }


        public String getName() {
            return Name;
        }
        public void setName(String Name) {
            this.Name = Name;
        }

        public String getImage() {
            return Image;
        }
        public void setImage(String Image) {
            this.Image = Image;
        }
    }
}
