#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES textureSampler;
uniform float blur;
varying vec2 vTextureCoordinate;

void main() {
    vec2 d = vec2(blur * 0.01, 0.0);
    gl_FragColor = (texture2D(textureSampler, vTextureCoordinate) * 2.0
        + texture2D(textureSampler, vTextureCoordinate + d)
        + texture2D(textureSampler, vTextureCoordinate - d)) / 4.0;
}
