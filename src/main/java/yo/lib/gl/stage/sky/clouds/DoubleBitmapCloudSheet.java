/*
 * Draws a full-size cloud sheet in one indexed GL draw, as four stacked horizontal strips. Two
 * scrolling layers of one texture are blended between a background and a foreground color and
 * weighted by a per-vertex cover color sampled from a gradient. Sizing, enabling or a new gradient
 * invalidate a ValidateAction, whose runnable rebuilds the vertex array and the direct buffers.
 * doRender then feeds those buffers, plus per-frame layer vectors, to the shader loaded in doInit.
 * The texture and the cover gradient must both be set before the first rebuild, because the
 * rebuild reads both.
 */
package yo.lib.gl.stage.sky.clouds;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

import rs.lib.android.pixi.Texture;
import rs.lib.mp.AppContext;
import rs.lib.mp.ValidateAction;
import rs.lib.mp.color.AlphaColor;
import rs.lib.mp.color.ColorUtil;
import rs.lib.mp.color.gradient.DrawGradientData;
import rs.lib.mp.color.gradient.GradientUtil;
import rs.lib.mp.AnimationClock;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.android.gl.ShaderProgram;
import rs.lib.mp.pixi.GlDisplayObject;

public final class DoubleBitmapCloudSheet extends GlDisplayObject {
	/**
	 * Number of horizontal strips; the cover gradient is sampled once per strip boundary, so this
	 * count also sets how finely the gradient is followed.
	 */
	private static final int N_QUADS = 4;
	/**
	 * Floats per vertex: position x,y,z (0–2), first-layer texture coordinates (3–4), second-layer
	 * texture coordinates (5–6) and premultiplied cover RGBA (7–10); doRender's 44-byte stride and
	 * its attribute offsets rely on this layout.
	 */
	private static final int VERTEX_LENGTH = 11;
	private static final int INDEX_COUNT_PER_QUAD = 6;
	/**
	 * Four vertices per strip, so 4*4*11 = 176 floats.
	 */
	private final float[] vertices = new float[VERTEX_LENGTH * N_QUADS * 4];
	/**
	 * Two triangles per strip: 4*6 = 24 indices, which is exactly what doRender draws.
	 */
	private final short[] indices = new short[N_QUADS * INDEX_COUNT_PER_QUAD];
	private boolean isEnabled = true;
	private Texture texture;
	private final float[] backgroundVector = new float[] {0.5f, 0.5f, 0.5f, 0};
	private final float[] foregroundVector = new float[] {0.8f, 0.8f, 0.8f, 0};
	/**
	 * Kept apart from foregroundVector, whose alpha setForeground always sets to 1; it only scales
	 * the alpha difference sent in uData.
	 */
	private float foregroundAlpha = 1;
	private int width;
	private int height;
	private ArrayList<DrawGradientData> _coverGradient;
	/**
	 * Cleared by setCoverGradient and invalidateCoverGradient; the validate runnable sets it back
	 * and rewrites the cover colors.
	 */
	private boolean areCoverGradientVerticesValid = true;
	private final AlphaColor tempAlphaColor = new AlphaColor();
	private final BitmapCloudLayer[] layers = new BitmapCloudLayer[] {new BitmapCloudLayer(), new BitmapCloudLayer()};
	/**
	 * Last time value handed to the layers; reused while not playing so the clouds hold still.
	 */
	private long prevMs;
	private boolean isPlay;
	private ShortBuffer indexBuffer;
	private FloatBuffer vertexBuffer;
	/**
	 * Gate for doRender: false until totalUpdateVertices has built the buffers at least once.
	 */
	private boolean wereBuffersCreated;
	public final static Companion Companion = new Companion();

	private final Runnable validate = new Runnable() {
		public void run() {
			// When disabled or hidden the run does nothing, and the buffers keep their last
			// contents.
			if (isEnabled && isVisible()) {
				totalUpdateVertices();
				if (!areCoverGradientVerticesValid) {
					areCoverGradientVerticesValid = true;
					updateCoverGradientInVertices();
				}
			}
		}
	};

	private ValidateAction validateAction = new ValidateAction(validate, "DoubleBitmapCloudSheet");

	public DoubleBitmapCloudSheet() {
		// Default speeds have opposite signs, so the two layers drift in opposite directions.
		setLayerPixelPerSecond(0, 7.5f, 0.8870979f);
		setLayerPixelPerSecond(1, -45, -1.7741958f);
	}

	public final void setBackground(int rgb) {
		setBackground(rgb, 1);
	}

	public final void setForeground(int rgb) {
		setForeground(rgb, 1);
	}

	public final void setBackground(int rgb, float alpha) {
		ColorUtil.toVector(backgroundVector, rgb, alpha);
	}

	public final void setForeground(int rgb, float alpha) {
		// The vector always gets alpha 1, while the requested alpha goes to foregroundAlpha, where
		// it multiplies the alpha difference in uData instead of entering the color vector.
		ColorUtil.toVector(foregroundVector, rgb, 1);
		foregroundAlpha = alpha;
	}

	public final boolean getEnabled() {
		return isEnabled;
	}

	/**
	 * When visible and enabled fills vertex buffer
	 */
	public final void setEnabled(boolean enabled) {
		if (this.isEnabled == enabled) return;
		this.isEnabled = enabled;
		invalidate();
	}

	/**
	 * Writes four floats at vertexIndex: RGB premultiplied by alpha, then alpha; a null color
	 * yields opaque black (0,0,0,1). Example: 0xff8000 with alpha 0.5 gives 0.5,
	 * 128*0.5/255≈0.251, 0, 0.5.
	 */
	private final void fillCoverToVertex(AlphaColor color, float[] vertices, int vertexIndex) {
		if (color == null) {
			vertices[vertexIndex + 0] = 0;
			vertices[vertexIndex + 1] = 0;
			vertices[vertexIndex + 2] = 0;
			vertices[vertexIndex + 3] = 1;
			return;
		}
		int rgb = color.color;
		float alpha = color.alpha;
		vertices[vertexIndex + 0] = ((rgb >> 16) & 0xff) * alpha / 255;
		vertices[vertexIndex + 1] = ((rgb >> 8) & 0xff) * alpha / 255;
		vertices[vertexIndex + 2] = (rgb & 0xff) * alpha / 255;
		vertices[vertexIndex + 3] = alpha;
	}

	private final void invalidate() {
		validateAction.invalidate();
	}

	/**
	 * Rebuilds the whole vertex and index arrays from width, height, the texture size and the
	 * cover gradient, then copies them into fresh direct native-order buffers for doRender. It
	 * throws if the gradient is unset and fails on a null texture.
	 */
	private final void totalUpdateVertices() {
		float width = (float)this.width;
		float height = (float)this.height;
		float quadHeight = height / (float)N_QUADS;

		float u0 = 0;
		float u1 = 0;
		// Portrait defaults: each strip spans u 0..width/texW and advances v by a quarter of
		// height/texH; e.g. 400x800 on a 256x256 texture gives du=1.5625, dv=0.78125.
		float du = width/texture.getWidth();
		float dv = height/(float)texture.getHeight() / (float)N_QUADS;

		// Landscape, including square: the texture is turned a quarter, so strips advance u by a
		// quarter of height/texW and span v from dv down to 0; e.g. 800x400 on 256x256 gives
		// du=0.390625, dv=3.125.
		if (width >= height) {
			du = height/(float)texture.getWidth() / (float)N_QUADS;
			dv = width/(float)texture.getHeight();
		}

		float[] vertices = this.vertices;

		Point t00 = new Point(0, 0);
		Point t01 = new Point(0, 0);
		Point t10 = new Point(0, 0);
		Point t11 = new Point(0, 0);

		ArrayList<DrawGradientData> gradient = _coverGradient;
		if (gradient == null) throw new RuntimeException("_coverGradient is null");
		// The first strip's top edge samples the gradient at 0; each later strip's top reuses the
		// sample taken for the previous strip's bottom, so neighboring strips share edge colors.
		GradientUtil.sample(gradient, 0, tempAlphaColor);
		int i = 0;
		float v0 = 0;
		float y = 0;
		for(int j=0;j<N_QUADS;j++) {
			if (width < height) {
				t00.x = u0; t00.y = v0;
				u1 = u0 + du;
				t01.x = u1; t01.y = v0;
				v0 += dv;
				t10.x = u1; t10.y = v0;
				t11.x = u0; t11.y = v0;
			}
			else {
				t00.x = u0; t00.y = dv;
				t01.x = u0; t01.y = v0;
				u0 += du;
				t10.x = u0; t10.y = v0;
				t11.x = u0; t11.y = dv;
			}

			// second texture coordinates are written into the quad mirrored in order

			// 0
			vertices[i + 0 + 0] = 0;
			// Edges are floored to whole units while y keeps its fraction, so rounding does not
			// accumulate down the strips.
			vertices[i + 0 + 1] = (float)Math.floor(y);
			vertices[i + 0 + 2] = 1;
			vertices[i + 0 + 3] = t00.x;
			vertices[i + 0 + 4] = t00.y;
			// Quad j's second-layer coordinates go into quad N_QUADS-j-1, with t10 and t00 (and
			// t11 and t01) swapped, mirroring the second layer across the strips; e.g. j=0 fills
			// quad 3. Only offsets 5–6 are written there, and the sequential writes for that quad
			// never touch them, so the write order does not matter.
			vertices[(N_QUADS-j-1) * VERTEX_LENGTH * 4 + 0 + 5] = t10.x;
			vertices[(N_QUADS-j-1) * VERTEX_LENGTH * 4 + 0 + 6] = t10.y;
			fillCoverToVertex(tempAlphaColor, vertices, i + 0 + 7);
			i += VERTEX_LENGTH;

			// 1
			vertices[i + 0] = width;
			vertices[i + 1] = (float)Math.floor(y);
			vertices[i + 2] = 1;
			vertices[i + 3] = t01.x;
			vertices[i + 4] = t01.y;
			vertices[(N_QUADS-j-1) * VERTEX_LENGTH * 4 + VERTEX_LENGTH + 5] = t11.x;
			vertices[(N_QUADS-j-1) * VERTEX_LENGTH * 4 + VERTEX_LENGTH + 6] = t11.y;
			fillCoverToVertex(tempAlphaColor, vertices, i + 7);
			i += VERTEX_LENGTH;
			y += quadHeight;

			// 2
			GradientUtil.sample(gradient, (float)Math.floor(255f * (float)(j+1) / (float)N_QUADS), tempAlphaColor);
			vertices[i + 0] = width;
			vertices[i + 1] = (float)Math.floor(y);
			vertices[i + 2] = 1;
			vertices[i + 3] = t10.x;
			vertices[i + 4] = t10.y;
			vertices[(N_QUADS-j-1) * VERTEX_LENGTH * 4 + 2 * VERTEX_LENGTH + 5] = t00.x;
			vertices[(N_QUADS-j-1) * VERTEX_LENGTH * 4 + 2 * VERTEX_LENGTH + 6] = t00.y;
			fillCoverToVertex(tempAlphaColor, vertices, i + 7);
			i += VERTEX_LENGTH;

			// 3
			vertices[i + 0] = 0;
			vertices[i + 1] = (float)Math.floor(y);
			vertices[i + 2] = 1;
			vertices[i + 3] = t11.x;
			vertices[i + 4] = t11.y;
			vertices[(N_QUADS-j-1) * VERTEX_LENGTH * 4 + 3 * VERTEX_LENGTH + 5] = t01.x;
			vertices[(N_QUADS-j-1) * VERTEX_LENGTH * 4 + 3 * VERTEX_LENGTH + 6] = t01.y;
			fillCoverToVertex(tempAlphaColor, vertices, i + 7);
			i += VERTEX_LENGTH;
		}

		short[] indices = this.indices;

		int k = 0;
		// Each strip uses the triangles (0,1,2) and (2,3,0) of its own four vertices, split along
		// the diagonal from vertex 0 to vertex 2.
		for(i=0;i<N_QUADS;i++, k += INDEX_COUNT_PER_QUAD) {
			indices[k + 0] = (short)(i*4 + 0);
			indices[k + 1] = (short)(i*4 + 1);
			indices[k + 2] = (short)(i*4 + 2);
			indices[k + 3] = (short)(i*4 + 2);
			indices[k + 4] = (short)(i*4 + 3);
			indices[k + 5] = (short)(i*4 + 0);
		}

		ByteOrder byteOrder = ByteOrder.nativeOrder();

		// New direct buffers are allocated on every rebuild; the position is reset to 0 after each
		// put so GL reads from the start.
		ShortBuffer indexBuffer = ByteBuffer
			.allocateDirect(indices.length * 2)
			.order(byteOrder)
			.asShortBuffer();

		this.indexBuffer = indexBuffer;

		indexBuffer.put(indices);
		indexBuffer.position(0);

		FloatBuffer vertexBuffer = ByteBuffer
			.allocateDirect(vertices.length * 4)
			.order(byteOrder)
			.asFloatBuffer();

		this.vertexBuffer = vertexBuffer;

		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		wereBuffersCreated = true;
	}

	/**
	 * Rewrites only offsets 7–10 of each vertex in the vertices array, sampling the gradient
	 * exactly as totalUpdateVertices does; the VERTEX_LENGTH step in the loop header plus three
	 * steps in the body advance i by one whole quad.
	 */
	private final void updateCoverGradientInVertices() {
		ArrayList<DrawGradientData> gradient = _coverGradient;
		if (gradient == null) throw new RuntimeException("_coverGradient is null");

		GradientUtil.sample(gradient, 0, tempAlphaColor);
		int i = 0;
		for(int j=0;j<N_QUADS;j++, i += VERTEX_LENGTH) {

			// 0
			fillCoverToVertex(tempAlphaColor, vertices, i + 7);
			i += VERTEX_LENGTH;

			// 1
			fillCoverToVertex(tempAlphaColor, vertices, i + 7);
			i += VERTEX_LENGTH;

			// 2
			GradientUtil.sample(gradient, (float)Math.floor(255f * (float)(j+1) / (float)N_QUADS), tempAlphaColor);
			fillCoverToVertex(tempAlphaColor, vertices, i + 7);
			i += VERTEX_LENGTH;

			// 3
			fillCoverToVertex(tempAlphaColor, vertices, i + 7);
		}

	}

	@Override
	public void doInit() {
		// The shader is loaded with the COVER option, then invalidate schedules the first vertex
		// build.
		shader = ShaderProgram.load(AppContext.get(), getRenderer(), "shaders/double_bitmap_cloud_sheet.glsl", SetsKt.setOf("COVER"));
		invalidate();
	}

	@Override
	public void doRender(float[] transform) {
		Intrinsics.checkNotNullParameter(transform, "transform");
		// Nothing is drawn until the buffers exist and the texture is loaded.
		if (!wereBuffersCreated) return;

		if (!texture.isLoaded()) return;

		texture.bind(0);

		// Time is scaled by AnimationClock.divisor; while not playing the previous value is
		// reused, so the layer vectors stay frozen.
		long ms = (long) (System.currentTimeMillis() / AnimationClock.divisor);
		if (!isPlay) {
			ms = prevMs;
		}
		prevMs = ms;

		layers[0].updateConstantVector(ms);
		layers[1].updateConstantVector(ms);

		ShaderProgram shader = this.shader;
		if (shader == null) {
			throw new IllegalStateException("Required value was null.");
		}
		shader.use();

		shader.setUniformMatrix4fv("uMVMatrix", transform, 1);

		float[] value0 = layers[0].getConstantVector();
		shader.setUniform4fv("uLayer0", new float[] {value0[0], value0[1], value0[2], value0[3]}, 1);

		float[] value1 = layers[1].getConstantVector();
		shader.setUniform4fv("uLayer1", new float[] {value1[0], value1[1], value1[2], value1[3]}, 1);

		// uData carries the foreground-minus-background RGB and the alpha difference scaled by
		// foregroundAlpha; uBackground carries the background color itself.
		shader.setUniform4fv("uData", new float[] {foregroundVector[0] - backgroundVector[0], foregroundVector[1] - backgroundVector[1], foregroundVector[2] - backgroundVector[2], (foregroundVector[3] - backgroundVector[3])*foregroundAlpha}, 1);

		shader.setUniform4fv("uBackground", backgroundVector, 1);


		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Enable vertex arrays
		GLES20.glEnableVertexAttribArray(0);
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glEnableVertexAttribArray(2);
		// position(n) returns the buffer set to float n, which GL takes as that attribute's start;
		// offsets 0, 3, 5 and 7 with a stride of one 44-byte vertex must match VERTEX_LENGTH's
		// layout.
		GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 11 * 4, vertexBuffer.position(0));
		GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 11 * 4, vertexBuffer.position(3));
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 11 * 4, vertexBuffer.position(5));
		GLES20.glEnableVertexAttribArray(3);
		GLES20.glVertexAttribPointer(3, 4, GLES20.GL_FLOAT, false, 11 * 4, vertexBuffer.position(7));

		// The index buffer's capacity is 24, so all four strips go out in one call.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		GLES20.glDisableVertexAttribArray(0);
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(2);
		GLES20.glDisableVertexAttribArray(3);
	}

	/**
	 * The layers get the new texture size here; the vertices pick it up only at the next rebuild,
	 * because this setter does not invalidate.
	 */
	public final void setTexture(Texture texture) {
		Intrinsics.checkNotNullParameter(texture, "texture");
		this.texture = texture;
		int textureWidth = texture.getWidth();
		int textureHeight = texture.getHeight();
		layers[0].setTextureSize(textureWidth, textureHeight);
		layers[1].setTextureSize(textureWidth, textureHeight);
	}

	/**
	 * An unchanged size returns early; otherwise both layers are resized and a rebuild is
	 * scheduled.
	 */
	public final void setSize(int width, int height) {
		if (this.width == width && this.height == height) return;
		this.width = width;
		this.height = height;
		layers[0].setSize(width, height);
		layers[1].setSize(width, height);
		invalidate();
	}

	@Override
	protected void doDispose() {
		// Disabling first makes any pending run a no-op; cancel then drops it before the action is
		// disposed.
		setEnabled(false);
		validateAction.cancel();
		validateAction.dispose();
		super.doDispose();
	}


	/**
	 * Throws an uninitialized-property exception if setCoverGradient was never called.
	 */
	public final ArrayList<DrawGradientData> getCoverGradient() {
		ArrayList<DrawGradientData> array = _coverGradient;
		if (array == null) {
			Intrinsics.throwUninitializedPropertyAccessException("_coverGradient");
		}
		return array;
	}

	/**
	 * Cloud color intensity mapping to cover opacity. 0-255 to 0-1
	 */
	public final void setCoverGradient(ArrayList<DrawGradientData> coverGradient) {
		// Only the reference is stored, so later edits to the same list need
		// invalidateCoverGradient.
		Intrinsics.checkNotNullParameter(coverGradient, "a");
		this._coverGradient = coverGradient;
		areCoverGradientVerticesValid = false;
		invalidate();
	}

	/**
	 * Returns two white stops, alpha 0 at position 128 and alpha 1 at 255; nothing is installed
	 * until the list is passed to setCoverGradient.
	 */
	public final ArrayList<DrawGradientData> createDummyCoverGradient() {
		AlphaColor color0 = new AlphaColor(0xffffff, 0);
		AlphaColor color1 = new AlphaColor(0xffffff, 1);

		ArrayList<DrawGradientData> array = new ArrayList<DrawGradientData>();
		array.add(new DrawGradientData(color0.color, 128, color0.alpha));
		array.add(new DrawGradientData(color1.color, 255, Math.min(1, color1.alpha)));
		return array;
	}

	/**
	 * Call this if cover gradient will be changed in place
	 */
	public final void invalidateCoverGradient() {
		areCoverGradientVerticesValid = false;
		invalidate();
	}

	/**
	 * Sets the movement speed of a cloud layer.
	 * @param index 0 or 1
	 */
	public final void setLayerPixelPerSecond(int index, float pixelPerSecond, float pixelScreenPerSecond) {
		// An index outside 0..1 throws ArrayIndexOutOfBoundsException.
		layers[index].setPixelPerSecond(pixelPerSecond, pixelScreenPerSecond);
	}

	public final boolean isPlay() {
		return isPlay;
	}

	/**
	 * Sets whether the cloud layers move over time
	 */
	public final void setPlay(boolean value) {
		// Read only by doRender and does not invalidate, so the change shows on the next frame.
		isPlay = value;
	}
    
	public static final class Companion {
        private Companion() {
        }
    }
}
