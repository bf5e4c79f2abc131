/*
 * Marker type for runnable operations, adding nothing beyond run().
 */
package cn.norvovik.pccn.component;

public interface MOperation extends Runnable {

}
