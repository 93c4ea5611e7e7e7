/*
 * Static pass-through helpers around android.graphics.RenderNode, each applying one property, so
 * callers can drive a node without calling it directly. A caller first creates a node with one of
 * the two named factory methods, then sets bounds, pivot, scale, alpha, elevation, outline,
 * clipping and layer state through these wrappers before drawing. Several helpers bake in a fixed
 * value, such as false, true or 0.0f, instead of taking one. The last method is unrelated to
 * rendering and turns on TLS session tickets for an SSLSocket.
 */
package app.socket;

import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RenderNode;
import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLSocket;

public abstract class GraphicsLayerHelper {
	public static void applyScaleX(final RenderNode renderNode, final float value) {
		renderNode.setScaleX(value);
	}

	public static void applyScaleY(final RenderNode renderNode, final float value) {
		renderNode.setScaleY(value);
	}
	/**
	 * Bounds always start at the origin, so width 200 and height 100 give left 0, top 0, right
	 * 200, bottom 100.
	 */
	public static void applyPosition(final RenderNode renderNode, final int width, final int height) {
		renderNode.setPosition(0, 0, width, height);
	}

	public static void applyPivotX(final RenderNode renderNode, final float value) {
		renderNode.setPivotX(value);
	}

	public static void applyPivotY(final RenderNode renderNode, final float value) {
		renderNode.setPivotY(value);
	}

	/**
	 * Returns the pivot to its default after applyPivotX or applyPivotY set it explicitly.
	 */
	public static void resetPivotPoint(final RenderNode renderNode) {
		renderNode.resetPivot();
	}


	/**
	 * The string is the node's debug name; nodes made here and by createEdgeEffectNode differ only
	 * in that name.
	 */
	public static RenderNode createGraphicsLayerNode() {
		return new RenderNode("graphicsLayer");
	}

	public static void applyAlpha(final RenderNode renderNode, final float value) {
		renderNode.setAlpha(value);
	}

	public static void applyElevation(final RenderNode renderNode, final float value) {
		renderNode.setElevation(value);
	}

	public static void applyClipToOutline(final RenderNode renderNode, final boolean value) {
		renderNode.setClipToOutline(value);
	}

	/**
	 * Turning off bounds clipping lets content draw past the node's position rectangle; pair with
	 * applyClipToOutline when clipping to a shape instead.
	 */
	public static void clearClipToBounds(final RenderNode renderNode) {
		renderNode.setClipToBounds(false);
	}

	public static void applyCameraDistance(final RenderNode renderNode, final float value) {
		renderNode.setCameraDistance(value);
	}
	public static void applyOutline(final RenderNode renderNode, final Outline outline) {
		renderNode.setOutline(outline);
	}

	/**
	 * The paint supplies the alpha, blend mode and color filter applied when the offscreen layer
	 * is composited.
	 */
	public static void enableCompositingLayer(final RenderNode renderNode, final Paint paint) {
		renderNode.setUseCompositingLayer(true, paint);
	}

	public static void disableCompositingLayer(final RenderNode renderNode, final Paint paint) {
		renderNode.setUseCompositingLayer(false, paint);
	}

	public static void applyAmbientShadowColor(final RenderNode renderNode, final int value) {
		renderNode.setAmbientShadowColor(value);
	}

	/**
	 * Declaring overlapping rendering makes alpha below 1 get applied to the node as a whole
	 * rather than to each draw call separately.
	 */
	public static void enableOverlappingRendering(final RenderNode renderNode) {
		renderNode.setHasOverlappingRendering(true);
	}

	public static void disableOverlappingRendering(final RenderNode renderNode) {
		renderNode.setHasOverlappingRendering(false);
	}

    public static RenderNode createEdgeEffectNode() {
		return new RenderNode("AndroidEdgeEffectOverscrollEffect");
	}

	/**
	 * The three reset helpers each zero one transform, leaving every other node property
	 * untouched.
	 */
	public static void resetTranslationX(final RenderNode renderNode) {
		renderNode.setTranslationX(0.0f);
	}

	public static void resetRotationX(final RenderNode renderNode) {
		renderNode.setRotationX(0.0f);
	}

	public static void resetRotationY(final RenderNode renderNode) {
		renderNode.setRotationY(0.0f);
	}

    /**
     * Goes through the platform SSLSockets API, which only accepts sockets created by the platform
     * TLS provider.
     */
    public static void enableSessionTickets(final SSLSocket socket) {
		SSLSockets.setUseSessionTickets(socket, true);
	}
}
