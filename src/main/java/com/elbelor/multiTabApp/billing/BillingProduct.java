/*
 * An immutable product passed to the listener; purchased is true when the account already owns it.
 */
package com.elbelor.multiTabApp.billing;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class BillingProduct {
    private final String id;
    private final String title;
    private final String description;
    private final String price;
    private final boolean purchased;
}
