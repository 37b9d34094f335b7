precision mediump float;
uniform sampler2D textureSampler;
uniform float R;
uniform float G;
uniform float B;
varying vec2 vTextureCoordinate;

void main() {
    vec4 color = texture2D(textureSampler, vTextureCoordinate);
    gl_FragColor = vec4(clamp(color.rgb * vec3(R, G, B), 0.0, 1.0), color.a);
}
