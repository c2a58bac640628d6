// Blends two neighbouring frames of the wave animation (texture0, texture1) by geo_frame_time,
// shifted by the wind offset and scaled by the big-wave amplitude (params3.z).
precision mediump float;
varying vec2 v_uv;
#ifdef VERTEX
attribute vec2 position;
attribute vec2 texcoord;
void main() {
    v_uv = texcoord;
    gl_Position = vec4(position, 0.0, 1.0);
}
#endif
#ifdef FRAGMENT
uniform sampler2D texture0;
uniform sampler2D texture1;
uniform float geo_frame_time;
uniform vec4 params3;
uniform vec4 offset;
void main() {
    vec2 uv = v_uv + offset.zw;
    vec4 a = texture2D(texture0, uv);
    vec4 b = texture2D(texture1, uv);
    vec4 wave = mix(a, b, geo_frame_time);
    gl_FragColor = vec4(0.5 + (wave.rgb - 0.5) * params3.z, 1.0);
}
#endif
