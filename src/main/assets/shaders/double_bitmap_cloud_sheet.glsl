attribute vec3 aPosition;
attribute vec2 aUv0;
attribute vec2 aUv1;
attribute vec4 aCover;
uniform mat4 uMVMatrix;
uniform vec4 uLayer0;
uniform vec4 uLayer1;
varying vec2 vUv0;
varying vec2 vUv1;
varying vec4 vCover;
void main() {
    vUv0 = aUv0 * uLayer0.zw + uLayer0.xy;
    vUv1 = aUv1 * uLayer1.zw + uLayer1.xy;
    vCover = aCover;
    gl_Position = uMVMatrix * vec4(aPosition.xy, 0.0, 1.0);
}
//FRAGMENT
precision mediump float;
uniform sampler2D uTexture;
uniform vec4 uData;
uniform vec4 uBackground;
varying vec2 vUv0;
varying vec2 vUv1;
varying vec4 vCover;
void main() {
    float k = texture2D(uTexture, vUv0).r * texture2D(uTexture, vUv1).g;
    vec4 c = uBackground + uData * k;
#ifdef COVER
    c.rgb = c.rgb * (1.0 - vCover.a) + vCover.rgb;
#endif
    gl_FragColor = c;
}
