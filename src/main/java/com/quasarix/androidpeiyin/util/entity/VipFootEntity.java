/*
 * Stateless marker item that VipFootViewBinder binds to the payment footer.
 */
package com.quasarix.androidpeiyin.util.entity;

public class VipFootEntity {
}
