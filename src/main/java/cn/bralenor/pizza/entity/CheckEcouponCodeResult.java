/*
 * Plain holder for a result code and message, with no logic.
 */
package cn.bralenor.pizza.entity;

import java.io.Serializable;

public class CheckEcouponCodeResult implements Serializable {
            public int code;
            public String message;
        }
