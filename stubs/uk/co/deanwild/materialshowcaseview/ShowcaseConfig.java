// Stand-in for MaterialShowcaseView's ShowcaseConfig: the delay before each step shows.
package uk.co.deanwild.materialshowcaseview;

public final class ShowcaseConfig {
    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
