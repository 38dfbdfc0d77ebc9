package dan.schemasketch.misc;

/**
 * Three values kept together, as public fields.
 */

public class Triple<A, B, C>{
    public A first;
    public B second;
    public C third;

    public Triple(A first, B second, C third){
        this.first=first;
        this.second=second;
        this.third=third;
    }
}
