/*
 * A callback with no arguments, run when an image finishes loading.
 */
package cn.bralenor.pizza.image;

public interface OnLoadImageCompleted {
	public void OnLoadImageCompleted();
}
