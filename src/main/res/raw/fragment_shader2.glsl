attribute vec4 position;
attribute vec2 textureCoordinate;
uniform mat4 transformMatrix;
varying vec2 vTextureCoordinate;

void main() {
    gl_Position = transformMatrix * position;
    vTextureCoordinate = textureCoordinate;
}
