/*
 * Holds the products of one listing as AllProduct_Item entries, built one at a time through
 * addItemToList.
 */
package com.tordeza.merchantapp.shang.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllProduct implements Serializable {

    /**
     * Typed as Object, but filled here only with AllProduct_Item, so readers cast each entry back.
     */
    private List<Object> list = new ArrayList<>();

    //to get list of products.
    public List<Object> getList() {
        return list;
    }


    //to add individual item to list.
    public void addItemToList(String ProductID, String Name, String Image, String Description) {
        AllProduct_Item productDetail = new AllProduct_Item();
        productDetail.setProductID(ProductID);
        productDetail.setName(Name);
        productDetail.setImage(Image);
        productDetail.setDescription(Description);
        list.add(productDetail);
    }


    /**
     * An inner, not static, class: each item holds its AllProduct. Serialising an item, as when it
     * is passed as an intent extra, therefore also writes that AllProduct and its whole list.
     */
    public class AllProduct_Item implements Serializable {

        private String ProductID;
        private String Name;
        private String Image;
        private String Description;


        public String getProductID() {
            return ProductID;
        }
        public void setProductID(String ProductID) {
            this.ProductID = ProductID;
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

        public String getDescription() {
            return Description;
        }
        public void setDescription(String Description) {
            this.Description = Description;
        }
    }
}
