package com.galmetra.bus.common.model;

import com.galmetra.bus.consumer.model.RouteDetail2;

import org.json.JSONObject;

import java.util.List;

/**
 * A line as the old screens name its parts: the route of model/RouteDetail2 (same JSON keys), with
 * its stations (routeMassage), id, name and fare under the old names.
 */
public class LineInfo extends RouteDetail2 {

    public LineInfo(JSONObject object) {
        super(object);
    }

    /** The station names, in order. */
    public List<String> getStations() {
        return getRouteMassages();
    }

    public int getId() {
        return getRouteId();
    }

    public String getName() {
        return getRouteName();
    }

    public double getPrice() {
        return getTicketPrice();
    }
}
