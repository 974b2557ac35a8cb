package com.obvatra.vts.infomobil.model;

import java.util.List;

/**
 * The fetched positions of one trip, one holder per trip.
 */
public class Positions {
    private final List<Position> positionList;

    public Positions(List<Position> positionList) {
        this.positionList = positionList;
    }

    public List<Position> getPositionList() {
        return positionList;
    }
}
