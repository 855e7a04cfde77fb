/*
 * Stateless marker item that VipHeadViewBinder binds to the payment header.
 */
package com.quasarix.androidpeiyin.util.entity;

public class VipHeadEntity {
}
