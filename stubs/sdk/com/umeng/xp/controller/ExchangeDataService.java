// Stand-in for the Umeng exchange (ads) SDK's data service. No ad service exists here, so it
// holds no data.
package com.umeng.xp.controller;

public class ExchangeDataService {
    public ExchangeDataService() {
    }
}
