/*
 * Result holder with a code, a message and a coupon; it is not Serializable.
 */
package cn.bralenor.pizza.entity;

public class ExchangeEcouponCodeResult {
       public int code;
       
       public String message;
       
           public Coupon coupon;
   }
