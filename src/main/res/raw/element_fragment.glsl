precision mediump float;
uniform sampler2D textureSampler;
uniform float blur;
uniform float alpha;
varying vec2 vTextureCoordinate;

void main() {
    vec2 d = vec2(blur * 0.02, 0.0);
    vec4 color = (texture2D(textureSampler, vTextureCoordinate) * 2.0
        + texture2D(textureSampler, vTextureCoordinate + d)
        + texture2D(textureSampler, vTextureCoordinate - d)) / 4.0;
    gl_FragColor = vec4(color.rgb, color.a * alpha);
}
