precision mediump float;
uniform sampler2D textureSampler;
uniform float H;
uniform float S;
uniform float V;
uniform float Alpha;
varying vec2 vTextureCoordinate;

vec3 rgb2hsv(vec3 c) {
    vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);
    vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));
    vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));
    float d = q.x - min(q.w, q.y);
    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + 1.0e-10)), d / (q.x + 1.0e-10), q.x);
}

vec3 hsv2rgb(vec3 c) {
    vec3 p = abs(fract(c.xxx + vec3(1.0, 2.0 / 3.0, 1.0 / 3.0)) * 6.0 - 3.0);
    return c.z * mix(vec3(1.0), clamp(p - 1.0, 0.0, 1.0), c.y);
}

vec3 adjust(vec3 c, float h, float s, float v) {
    vec3 hsv = rgb2hsv(c);
    return hsv2rgb(vec3(fract(hsv.x * h), clamp(hsv.y * s, 0.0, 1.0), clamp(hsv.z * v, 0.0, 1.0)));
}

void main() {
    vec4 color = texture2D(textureSampler, vTextureCoordinate);
    gl_FragColor = vec4(adjust(color.rgb, H, S, V), color.a * Alpha);
}
