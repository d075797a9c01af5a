// Stand-in for MaterialShowcaseView's RectangleShape: the size of the frame drawn round a step's target.
package uk.co.deanwild.materialshowcaseview.shape;

public final class RectangleShape {
    public final int width;
    public final int height;

    public RectangleShape(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
