// Liquid water over the rendered screen (texture0): the screen mirrored about the horizon, bent by
// the ripple normals (texture2), the geometric waves (texture3) and, with INTERACTIVE, the rain and
// touch ripples (texture5, texture6); tinted by the water colour, lit by the sun glint and fogged.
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
uniform sampler2D texture2;
uniform sampler2D texture3;
uniform sampler2D texture4;
uniform sampler2D texture5;
uniform sampler2D texture6;
uniform vec4 resolution;
uniform vec4 touch;
uniform vec2 uv_ratio;
uniform vec4 params;
uniform vec4 params2;
uniform vec4 params3;
uniform vec4 params4;
uniform vec4 params5;
uniform vec4 color;
uniform mat2 rotation;
uniform vec4 offset;
uniform vec4 fog_params;
uniform vec4 fog_params2;
uniform vec4 sun_params;
uniform vec4 sun_color;
uniform vec4 ambient;
uniform vec2 time;
void main() {
    vec2 uv = rotation * (v_uv * params4.zw) + offset.xy;
    vec2 n = (texture2D(texture2, uv + time.y).xy - 0.5) * params2.z;
    n += (texture2D(texture3, v_uv + offset.zw).xy - 0.5) * params3.z;
#ifdef INTERACTIVE
    n += texture2D(texture5, v_uv).xy - 0.5;
    n += texture2D(texture6, v_uv * touch.zw + touch.xy).xy - 0.5;
#endif
    vec2 screen = gl_FragCoord.xy / resolution.xy;
    vec2 mirror = vec2(screen.x, (2.0 * fog_params2.z - gl_FragCoord.y) / resolution.y);
    vec3 reflection = texture2D(texture0, mirror + n * 0.05).rgb;
    vec3 water = mix(color.rgb, reflection, params2.y + color.a * params3.x);
#if defined(FOAM_LOCAL) || defined(FOAM_GLOBAL)
    water = mix(water, texture2D(texture4, uv * 4.0).rgb, params5.w * params5.x);
#endif
    vec2 d = (gl_FragCoord.xy - sun_params.xy) / max(sun_params.z, 1.0);
    water += sun_color.rgb * sun_params.w * exp(-dot(d, d) * 0.05) * sun_color.a;
    float depth = clamp((fog_params2.z - gl_FragCoord.y) / resolution.y, 0.0, 1.0);
    float fog = clamp(fog_params.a * (1.0 - depth) * fog_params2.w, 0.0, 1.0);
    water = mix(water, fog_params.rgb, fog) * mix(vec3(1.0), ambient.rgb, 0.2);
    float alpha = params2.w;
#ifndef NO_MASK
    alpha *= texture2D(texture1, v_uv).a;
#endif
    gl_FragColor = vec4(water, alpha);
}
#endif
