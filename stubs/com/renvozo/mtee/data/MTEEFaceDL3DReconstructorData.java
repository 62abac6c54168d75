// Stand-in for the native MTEE render engine's FaceDL3DReconstructorData object: the values set on it are kept (see
// MTEENativeData).
package com.renvozo.mtee.data;

public class MTEEFaceDL3DReconstructorData extends MTEENativeData {

    public void setFaceCount(int count) {
        put("FaceCount", count);
    }

    public void setHasFaceDL3DReconstructorData(int faceIndex, boolean hasData) {
        putIndexed("HasFaceDL3DReconstructorData", faceIndex, hasData);
    }

    public void setExpressionWithCopy(int faceIndex, float[] identity, float[] expression, float[] expressionFlag, float[] expressionBlendshape) {
        putIndexed("ExpressionWithCopy", faceIndex, identity, expression, expressionFlag, expressionBlendshape);
    }

    public void setFaceID(int faceIndex, int faceId) {
        putIndexed("FaceID", faceIndex, faceId);
    }

    public void setMatrixDataWithCopy(int faceIndex, float[] euler, float[] mvp, float[] rotation, float[] translation, float[] projection) {
        putIndexed("MatrixDataWithCopy", faceIndex, euler, mvp, rotation, translation, projection);
    }

    public void setMeshDataWithCopy(int faceIndex, int vertexCount, float[] vertices, float[] textureCoordinates, int triangleCount, int[] triangles) {
        putIndexed("MeshDataWithCopy", faceIndex, vertexCount, vertices, textureCoordinates, triangleCount, triangles);
    }
}
