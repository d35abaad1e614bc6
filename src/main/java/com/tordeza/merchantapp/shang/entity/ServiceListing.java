/*
 * Holds the services of one listing as ServiceListing_Item entries built through addItemToList;
 * the items expose getters only.
 */
package com.tordeza.merchantapp.shang.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceListing implements Serializable {

    /**
     * Filled only with ServiceListing_Item, which RecyclerViewListingActivity casts each entry
     * back to.
     */
    private List<Object> list = new ArrayList<>();

    //to get list of services.
    public List<Object> getList() {
        return list;
    }


    //to add individual item to list.
    public void addItemToList(String ServiceID, String Name, String Type, String Description, String Image, String Mode) {
        ServiceListing_Item item = new ServiceListing_Item();
        item.ServiceID = ServiceID;
        item.Name = Name;
        item.Type = Type;
        item.Description = Description;
        item.Image = Image;
        item.Mode = Mode;
        list.add(item);
    }


    /**
     * Inner class: serialising an item also writes its enclosing ServiceListing and its list.
     */
    public class ServiceListing_Item implements Serializable {

        private String ServiceID;
        private String Name;
        private String Type;
        private String Description;
        private String Image;
        private String Mode;


        public String getServiceID() {
            return ServiceID;
        }

        public String getName() {
            return Name;
        }

        public String getType() {
            return Type;
        }

        public String getDescription() {
            return Description;
        }

        public String getImage() {
            return Image;
        }

        public String getMode() {
            return Mode;
        }
    }
}
