// Ice over the rendered screen (texture0): the ice colour with cracks (texture3) and noise
// (texture4), a faint blurred reflection, the sun glint and fog.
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
uniform sampler2D texture3;
uniform sampler2D texture4;
uniform vec4 resolution;
uniform vec4 params2;
uniform vec4 params4;
uniform vec4 color;
uniform mat2 rotation;
uniform vec4 offset;
uniform vec4 fog_params;
uniform vec4 fog_params2;
uniform vec4 sun_params;
uniform vec4 sun_color;
void main() {
    vec2 uv = rotation * (v_uv * params4.zw) + offset.xy;
    float cracks = texture2D(texture3, uv).r;
    float noise = texture2D(texture4, uv * 0.5).r;
    vec2 mirror = vec2(gl_FragCoord.x / resolution.x, (2.0 * fog_params2.z - gl_FragCoord.y) / resolution.y);
    vec3 reflection = texture2D(texture0, mirror).rgb;
    vec3 ice = mix(color.rgb * (0.8 + 0.2 * noise), reflection, params2.y * 0.3) * (0.85 + 0.15 * cracks);
    vec2 d = (gl_FragCoord.xy - sun_params.xy) / max(sun_params.z, 1.0);
    ice += sun_color.rgb * sun_params.w * exp(-dot(d, d) * 0.05) * 0.5;
    float depth = clamp((fog_params2.z - gl_FragCoord.y) / resolution.y, 0.0, 1.0);
    ice = mix(ice, fog_params.rgb, clamp(fog_params.a * (1.0 - depth) * fog_params2.w, 0.0, 1.0));
    float alpha = 1.0;
#ifndef NO_MASK
    alpha = texture2D(texture1, v_uv).a;
#endif
    gl_FragColor = vec4(ice, alpha);
}
#endif
