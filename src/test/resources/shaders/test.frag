#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
uniform float time;
uniform vec2 resolution;
uniform vec2 mouse;

void main() {
    float glow = 1.0 - distance(gl_FragCoord.xy, mouse) / length(resolution);
    gl_FragColor = vec4(v_color.rgb * glow, 0.5 + 0.5 * sin(time));
}
