/*
 * Invoice choice; Cart.addPostFragmentJson sends type and title as InvoiceType and InvoiceTitle.
 */
package cn.bralenor.pizza.entity;

import java.io.Serializable;

public class Invoice implements Serializable {
    public int type;
    public String title;
}
