// Stand-in for the maker's SDK model list: only drone3 is named; null means the other model.
package com.vison.baselibrary.model;

public enum DroneEnum {
    drone3
}
