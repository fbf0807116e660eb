package com.evleto.android.core.data;

import com.evleto.android.core.model.Shop;

/**
 * What the home screen offers at an address: the order types allowed there, comma-separated
 * ("DELIVERY,PICKUP"), and the shop that delivers there.
 */
public class HomeContent {

    public String header;

    public Shop orderTypes;
}
