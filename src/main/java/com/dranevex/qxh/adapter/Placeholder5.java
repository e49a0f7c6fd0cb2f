/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranevex.qxh.adapter;

class Placeholder5 {

}
