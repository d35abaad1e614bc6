/*
 * Gathers state names in insertion order, keeping duplicates; getList returns the live list.
 */
package com.tordeza.merchantapp.shang.entity;

import java.util.ArrayList;
import java.util.List;

public class State_Listing {

    private List<String> list = new ArrayList<>();

    public void addItemToList(String Name) {
        list.add(Name);
    }

    public List<String> getList() {
        return list;
    }
}
