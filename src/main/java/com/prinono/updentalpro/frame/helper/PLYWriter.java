/*
 * Writes a triangle mesh to a PLY file, either as ASCII text or as little-endian binary, with the
 * same header in both. Optional texture coordinates, normals and colours add header properties and
 * record fields only when their arrays are non-null. Texture coordinates given one pair per face
 * corner are written as a per-face list instead of per vertex. Both writers flip V through
 * transferUv before writing, and the binary writer lays out floats and ints byte by byte through
 * writeFloat and writeInt.
 */
package com.prinono.updentalpro.frame.helper;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class PLYWriter {

    /**
     * Positions and normals are read as three floats per vertex and indices as three ints per
     * face, so every face is written as a triangle.
     */
    public static void writeAscii(File outputFile, MeshData mesh) throws IOException {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile))) {
            int vertexCount = mesh.getVertexCount();
            int faceCount = mesh.getFaceCount();
            boolean hasColor = mesh.getColors() != null;
            boolean hasNormal = mesh.getNormals() != null;
            boolean hasTexCoord = mesh.getTexCoords() != null;
            // UVs count as per-face when there are exactly two floats per index, one pair per
            // triangle corner; e.g. 10 faces give 30 indices and 60 UV floats. Otherwise they are
            // written per vertex, two floats each.
            boolean isFaceUv = hasTexCoord && mesh.getTexCoords().length / 2 == mesh.getIndices().length;
            // Write PLY header
            writer.write("ply\n");
            writer.write("format ascii 1.0\n");
            // The texture name is written as a header comment only when present.
            if (mesh.getTextureName() != null) {
                writer.write("comment TextureFile " + mesh.getTextureName() + "\n");
            }
            writer.write("element vertex " + vertexCount + "\n");
            writer.write("property float x\n");
            writer.write("property float y\n");
            writer.write("property float z\n");
            // The property lines must follow the same order as the values written for each vertex
            // below: position, UV, normal, colour.
            if (!isFaceUv && hasTexCoord) {
                writer.write("property float u\n");
                writer.write("property float v\n");
            }
            if (hasNormal) {
                writer.write("property float nx\n");
                writer.write("property float ny\n");
                writer.write("property float nz\n");
            }
            if (hasColor) {
                writer.write("property uchar red\n");
                writer.write("property uchar green\n");
                writer.write("property uchar blue\n");
                writer.write("property uchar alpha\n");
            }
            writer.write("element face " + faceCount + "\n");
            // Each face list has a uchar count followed by int indices; the count written below is
            // 3 for every face.
            writer.write("property list uchar int vertex_indices\n");
            // per-face texture coordinates are written as a list property on each face
            if (isFaceUv) {
                writer.write("property list uchar float texcoord\n");
            }
            writer.write("end_header\n");
            // Write vertex data
            float[] pos = mesh.getPositions();
            float[] norm = mesh.getNormals();
            float[] color = mesh.getColors();
            // transferUv flips V in the mesh's own array, so the mesh's texture coordinates stay
            // flipped after this call.
            float[] texCoords = transferUv(mesh.getTexCoords());
            for (int i = 0; i < vertexCount; i++) {
                int pOffset = i * 3;
                writer.write(pos[pOffset] + " " + pos[pOffset + 1] + " " + pos[pOffset + 2]);
                if (!isFaceUv && hasTexCoord) {
                    int tOffset = i * 2;
                    writer.write(" " + texCoords[tOffset] + " " + texCoords[tOffset + 1]);
                }
                if (hasNormal) {
                    int nOffset = i * 3;
                    writer.write(" " + norm[nOffset] + " " + norm[nOffset + 1] + " " + norm[nOffset + 2]);
                }
                if (hasColor) {
                    // Colours hold three floats per vertex; each is clamped to 0..1 and scaled to
                    // 0..255 with truncation: 0.5 gives 127, 1.2 gives 255, -0.1 gives 0. Alpha is
                    // written as 255 for every vertex.
                    int cOffset = i * 3;
                    int r = (int) (Math.max(0, Math.min(1, color[cOffset])) * 255);
                    int g = (int) (Math.max(0, Math.min(1, color[cOffset + 1])) * 255);
                    int b = (int) (Math.max(0, Math.min(1, color[cOffset + 2])) * 255);
                    int a = 255;
                    writer.write(" " + r + " " + g + " " + b + " " + a);
                }
                writer.write("\n");
            }
            // Write face data
            int[] indices = mesh.getIndices();
            for (int i = 0; i < faceCount; i++) {
                int idx = i * 3;
                if (isFaceUv) {
                    // Six floats per face: the U and V of each of the three corners in index
                    // order, preceded by the list count 6.
                    int uvOffset = i * 6;
                    writer.write(
                            "3 "
                                    + indices[idx]
                                    + " "
                                    + indices[idx + 1]
                                    + " "
                                    + indices[idx + 2]
                                    + " "
                                    + "6"
                                    + " "
                                    + texCoords[uvOffset]
                                    + " "
                                    + texCoords[uvOffset + 1]
                                    + " "
                                    + texCoords[uvOffset + 2]
                                    + " "
                                    + texCoords[uvOffset + 3]
                                    + " "
                                    + texCoords[uvOffset + 4]
                                    + " "
                                    + texCoords[uvOffset + 5]
                                    + "\n");
                } else {
                    // Without per-face UVs a face line is just the count 3 and its three indices.
                    writer.write("3 " + indices[idx] + " " + indices[idx + 1] + " " + indices[idx + 2] + "\n");
                }
            }
        }
    }

    public static void writeBinary(File outputFile, MeshData mesh) throws IOException {
        // DataOutputStream writes multi-byte values big-endian, so floats and ints go through
        // writeFloat and writeInt with this order to match the little-endian header.
        ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
        try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(outputFile.toPath())))) {
            int vertexCount = mesh.getVertexCount();
            int faceCount = mesh.getFaceCount();
            boolean hasColor = mesh.getColors() != null;
            boolean hasNormal = mesh.getNormals() != null;
            boolean hasTexCoord = mesh.getTexCoords() != null;
            boolean isFaceUv = hasTexCoord && mesh.getTexCoords().length / 2 == mesh.getIndices().length;
            // Write PLY header
            dos.writeBytes("ply\n");
            // writeBytes emits the low byte of each char, which keeps the ASCII header intact.
            dos.writeBytes("format binary_little_endian 1.0\n");
            if (mesh.getTextureName() != null) {
                dos.writeBytes("comment TextureFile " + mesh.getTextureName() + "\n");
            }
            dos.writeBytes("element vertex " + vertexCount + "\n");
            dos.writeBytes("property float x\n");
            dos.writeBytes("property float y\n");
            dos.writeBytes("property float z\n");
            if (!isFaceUv && hasTexCoord) {
                dos.writeBytes("property float u\n");
                dos.writeBytes("property float v\n");
            }
            if (hasNormal) {
                dos.writeBytes("property float nx\n");
                dos.writeBytes("property float ny\n");
                dos.writeBytes("property float nz\n");
            }
            if (hasColor) {
                dos.writeBytes("property uchar red\n");
                dos.writeBytes("property uchar green\n");
                dos.writeBytes("property uchar blue\n");
                dos.writeBytes("property uchar alpha\n");
            }
            dos.writeBytes("element face " + faceCount + "\n");
            dos.writeBytes("property list uchar int vertex_indices\n");
            // per-face texture coordinates are written as a list property on each face
            if (isFaceUv) {
                dos.writeBytes("property list uchar float texcoord\n");
            }
            dos.writeBytes("end_header\n");
            // Write vertex data
            float[] pos = mesh.getPositions();
            float[] norm = mesh.getNormals();
            float[] color = mesh.getColors();
            float[] texCoords = transferUv(mesh.getTexCoords());
            // Binary vertex records have no separators; each is laid out in the header's property
            // order, with four bytes per float and one per colour channel.
            for (int i = 0; i < vertexCount; i++) {
                int pOffset = i * 3;
                writeFloat(dos, pos[pOffset], byteOrder);
                writeFloat(dos, pos[pOffset + 1], byteOrder);
                writeFloat(dos, pos[pOffset + 2], byteOrder);
                if (!isFaceUv && hasTexCoord) {
                    int tOffset = i * 2;
                    writeFloat(dos, texCoords[tOffset], byteOrder);
                    writeFloat(dos, texCoords[tOffset + 1], byteOrder);
                }
                if (hasNormal) {
                    int nOffset = i * 3;
                    writeFloat(dos, norm[nOffset], byteOrder);
                    writeFloat(dos, norm[nOffset + 1], byteOrder);
                    writeFloat(dos, norm[nOffset + 2], byteOrder);
                }
                if (hasColor) {
                    int cOffset = i * 3;
                    dos.writeByte((int) (Math.max(0, Math.min(1, color[cOffset])) * 255));
                    dos.writeByte((int) (Math.max(0, Math.min(1, color[cOffset + 1])) * 255));
                    dos.writeByte((int) (Math.max(0, Math.min(1, color[cOffset + 2])) * 255));
                    dos.writeByte(255);
                }
            }
            // Write face data
            int[] indices = mesh.getIndices();
            for (int i = 0; i < faceCount; i++) {
                int idx = i * 3;
                // The uchar list count 3 precedes the three four-byte indices; per-face UVs follow
                // as a count of 6 and six floats.
                dos.writeByte(3);
                writeInt(dos, indices[idx], byteOrder);
                writeInt(dos, indices[idx + 1], byteOrder);
                writeInt(dos, indices[idx + 2], byteOrder);
                if (isFaceUv) {
                    int uvOffset = i * 6;
                    dos.writeByte(6);
                    for (int j = 0; j < 6; j++)
                        writeFloat(dos, texCoords[uvOffset + j], byteOrder);
                }
            }
        }
    }

    private static void writeFloat(DataOutputStream out, float value, ByteOrder byteOrder) throws IOException {
        // floatToIntBits gives the IEEE 754 bits; little-endian writes them low byte first, so
        // 1.0f (0x3F800000) becomes 00 00 80 3F.
        int intBits = Float.floatToIntBits(value);
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            out.writeByte(intBits & 0xFF);
            out.writeByte((intBits >> 8) & 0xFF);
            out.writeByte((intBits >> 16) & 0xFF);
            out.writeByte((intBits >> 24) & 0xFF);
        } else {
            // Any order other than LITTLE_ENDIAN writes the high byte first.
            out.writeByte((intBits >> 24) & 0xFF);
            out.writeByte((intBits >> 16) & 0xFF);
            out.writeByte((intBits >> 8) & 0xFF);
            out.writeByte(intBits & 0xFF);
        }
    }

    private static void writeInt(DataOutputStream out, int value, ByteOrder byteOrder) throws IOException {
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            // Same byte split as writeFloat, applied to an int: 258 in little-endian is written as
            // 02 01 00 00.
            out.writeByte(value & 0xFF);
            out.writeByte((value >> 8) & 0xFF);
            out.writeByte((value >> 16) & 0xFF);
            out.writeByte((value >> 24) & 0xFF);
        } else {
            out.writeByte((value >> 24) & 0xFF);
            out.writeByte((value >> 16) & 0xFF);
            out.writeByte((value >> 8) & 0xFF);
            out.writeByte(value & 0xFF);
        }
    }

    /**
     * Replaces every odd-index value, the V of each U,V pair, with 1 - V in place and returns the
     * same array; e.g. 0.25 becomes 0.75. Null passes through as null, which lets the writers call
     * it on meshes without texture coordinates.
     */
    public static float[] transferUv(float[] array) {
        if (array == null)
            return null;
        for (int i = 0; i < array.length; i++) {
            if (i % 2 == 1) {
                // flip the V coordinate in place
                array[i] = 1 - array[i];
            }
        }
        return array;
    }
}
