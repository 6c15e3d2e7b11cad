/*
 * Holds the generated C2D_MESSAGE permission name as one string constant.
 */
package com.alvabex.clashofrome;

/*
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="civilization.cok.ww2.koa.order.avalon.ace.empires.gow.throne.mobilestrike.kingdom.clash.of.at.war.and.sparta.permission.C2D_MESSAGE";
    }
}
