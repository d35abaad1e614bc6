/*
 * Collects business type names, each wrapped in a BusinessType_Item by addItemToList; getList
 * returns the live list, so changes to it show here.
 */
package com.tordeza.merchantapp.shang.entity;

import java.util.ArrayList;
import java.util.List;

public class BusinessTypeListing {

    private List<BusinessType_Item> list = new ArrayList<>();

    //to get list of business types.
    public List<BusinessType_Item> getList() {
        return list;
    }

    //to add individual item to list.
    public void addItemToList(String Name) {
        BusinessType_Item detail = new BusinessType_Item();
        detail.setName(Name);
        list.add(detail);
    }

    public class BusinessType_Item {
        /**
         * Public as well as settable through setName, so it may be written directly.
         */
        public String Name;


        public void setName(String Name) {
            this.Name = Name;
        }

        public String getName() {
            return Name;
        }
    }
}
