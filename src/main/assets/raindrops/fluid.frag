#ifdef GL_ES
precision mediump float;
#endif

// u_texture: the droplet map rendered into the framebuffer; u_backdrop: the background on unit 1.
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_backdrop;
uniform float u_width;
uniform float u_height;

void main() {
    float drop = texture2D(u_texture, v_texCoords).a;
    // the slope of the droplet map bends the backdrop seen through each drop, like a lens
    float dx = texture2D(u_texture, v_texCoords + vec2(0.01, 0.0)).a - texture2D(u_texture, v_texCoords - vec2(0.01, 0.0)).a;
    float dy = texture2D(u_texture, v_texCoords + vec2(0.0, 0.01)).a - texture2D(u_texture, v_texCoords - vec2(0.0, 0.01)).a;
    vec2 uv = vec2(v_texCoords.x, 1.0 - v_texCoords.y) + vec2(dx, -dy) * 0.05 * vec2(u_width, u_height);
    vec3 backdrop = texture2D(u_backdrop, uv).rgb;
    gl_FragColor = vec4(mix(backdrop, vec3(1.0), 0.15 * drop), 1.0);
}
