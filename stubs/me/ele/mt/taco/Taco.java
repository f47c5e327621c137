// Stand-in for the push service client (not served by any registry). The push service is not set
// up in this build: isSetUp() is false, and a consumer made anyway never receives a message.
package me.ele.mt.taco;

public final class Taco {

    private static final Taco INSTANCE = new Taco();

    private Taco() {
    }

    public static boolean isSetUp() {
        return false;
    }

    public static Taco getInstance() {
        return INSTANCE;
    }

    public Consumer newConsumer() {
        return new Consumer();
    }
}
