/*
 * Fixed lists of states, Johor areas, emergency service kinds, first-aid topics, other service
 * categories and insurer names, kept as public static string arrays.
 */
package com.tordeza.merchantapp.shang.consts;

public class Obj_Array {
    /**
     * final fixes only the array reference, so any caller can still overwrite an element and
     * change the list for every other user in the process.
     */
    public static final String[] ARRAY_STATE = {"Johor", "Selangor", "Penang", "Kedah", "Terengganu", "Pahang", "Perlis", "Sabah", "Sarawak", "Melaka"};
    public static final String[] ARRAY_AREA_JOHOR = {"Muar", "Melaka", "Segamat", "Johor Bahru", "Batu Pahat", "Tangkak"};
    public static final String[] ARRAY_AREA_JOHOR_EMERGENCY = {"Police Station","Hospital","Fire Station"};
    public static final String[] ARRAY_FIRST_AID = {"Abdominal Pain","Animal Bites","Bee, Wasp, Insect Stings","Blood in Urine (Hematuria)","Broken Toe","Choking","Cuts and Wounds"};
    public static final String[] ARRAY_OTHERS = {"Termites","Insurans","Property Agents","Chinese Bonesetters","Make up","Furniture"};
    public static final String[] ARRAY_OTHERS_INSURANCE = {"Prudential","AIA","Great Eastern","Allianz"};
}
