package dan.schemasketch.misc;

import dan.schemasketch.layout.Optimiser;

/*
A class that models a vector - a line with a direction
 */

public class Vector {
    public Point start;
    public float i;
    public float j;

    //Construct by specifying start and i and j
    public Vector(Point start, float i, float j){
        this.start=start;
        this.i=i;
        this.j=j;
    }

    //Construct by specifying start and end;
    public Vector(Point start, Point end){
        this.start=start;
        i=end.x - start.x;
        j=end.y - start.y;
    }

    //Dot product, limited to the range [-1, 1]
    public float dotCapped(Vector v){
        // The cap keeps rounding just past ±1 in range for unit vectors, where the product is the
        // cosine of the angle. For longer vectors it clips the real result.
        return Optimiser.cap((i * v.i) + (j * v.j), -1, 1);
    }
    public float dotOld(Vector v){
        return (i * v.i) + (j * v.j);
    }
    public Vector getUnitVector(){
        // A zero-length vector gives NaN components rather than an exception. The result shares
        // the same start Point object.
        return new Vector(start, i/getLen(), j/getLen());
    }
    /**
     * Changes this vector in place, unlike getUnitVector.
     */
    public void toUnitVector(){
        float len=getLen();
        i=i/len;
        j=j/len;
    }
    public float getLen(){
        return (float)Math.sqrt(Math.pow(i,2) + Math.pow(j,2));
    }
}
