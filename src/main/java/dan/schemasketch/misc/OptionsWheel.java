package dan.schemasketch.misc;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import dan.schemasketch.functionality.Functions;

/**
 * This class handles the Options Wheel: a cut circle that is used to select drawing modes (new
 * selection, horizontal alignment and so on) quickly.
 *
 * LAYOUT
 *
 * 4 options are shown at a time: top, right, bottom and left. The option under the cursor is
 * highlighted by a sector.
 *
 * MODES
 *
 * There are 2 modes of Option Wheel use: standard draw mode and select mode with 4 options each.
 * The mode decides which set of labels and options is used.
 */

public class OptionsWheel {
    public static final float RADIUS = 100f;    //Defines radius of the wheel
    /**
     * Static, so setMode on any wheel switches every instance. Any value other than 0 selects
     * Op5-Op8 in validateCursor, but draw then shows no labels.
     */
    public static int optionsSet=0; //0 - Standard draw options, 1 - Select options
    private Point pos=null; //Position of the centre
    private Point fingerPos=null;   //Position of cursor, which might be within the wheel, and therefore not the same as centre
    private boolean visible=false;  //Whether the wheel is visible on the screen
    private Option onOption=null;   //Option at which current cursor is located (null for none)

    public OptionsWheel(){}

    //Methods to control the wheel
    public void setPos(Point pos){
        this.pos=pos;
        // Both fields now refer to the same Point object. Since draw writes into fingerPos when
        // clamping it, this relies on the distance being 0, so the centre is never moved.
        this.fingerPos=pos; //Initially, finger position is same as centre
    }
    public void setFingerPos(Point fingerPos){this.fingerPos=fingerPos;}
    public void setMode(int mode){optionsSet=mode;}
    public void setVisible(boolean visible){this.visible=visible;}
    public boolean isVisible(){return visible;}
    /**
     * Holds the result of the most recent draw, because validateCursor only runs from draw.
     */
    public Option getLastOption(){return onOption;}

    //Methods to retrieve exposed properties of wheel
    public Point getCenter(){return pos;}
    public Point getFingerPos(){return fingerPos;}
    /**
     * Width and height are both 2 * RADIUS + 4 = 204 after truncation to int.
     */
    public Rect getBoundingBox(){
        Rect box=new Rect();
        box.left=(int)(pos.x - RADIUS - 2);
        box.right=(int)(pos.x + RADIUS + 2);
        box.top=(int)(pos.y - RADIUS - 2);
        box.bottom=(int)(pos.y + RADIUS + 2);
        return box;
    }

    //Find out, based on fingerPos, which option is selected
    private void validateCursor(){

        //Calculate distance of cursor from centre
        float dist=Functions.dist(pos,fingerPos);

        //Check if cursor is inside the middle circle or outside the outer circle
        if (dist < RADIUS/5 || dist > RADIUS) {
            onOption=null;
        } else {

            //Find the angle between centre and finger position
            float dx=fingerPos.x-pos.x;
            float dy=fingerPos.y-pos.y;
            // Screen y grows downward, so positive theta is below the centre. The range is (-180,
            // 180]. Exact boundaries go right at ±45, bottom at 135 and top at -135.
            double theta=Math.atan2(dy,dx)*(180/ Math.PI);

            //Convert angle to option
            if (theta>0){
                //Below horizontal
                if (theta<=45){
                    onOption=optionsSet==0 ? Option.Op2 : Option.Op6;
                }else if (theta<=135){
                    onOption=optionsSet==0 ? Option.Op3 : Option.Op7;
                }else{
                    onOption=optionsSet==0 ? Option.Op4 : Option.Op8;
                }
            }else{
                //Above horizontal
                if (theta>=-45){
                    onOption=optionsSet==0 ? Option.Op2 : Option.Op6;
                }else if (theta>=-135){
                    onOption=optionsSet==0 ? Option.Op1 : Option.Op5;
                }else{
                    onOption=optionsSet==0 ? Option.Op4 : Option.Op8;
                }
            }
        }
    }

    //Draw the options wheel
    public void draw(Canvas c){

        //Check if wheel is visible and not empty
        if (!visible || pos==null){return;}

        //Draw opaque backdrop
        c.drawCircle(pos.x,pos.y,RADIUS,Pen.WHEEL_FILL);
        validateCursor();

        //Draw sector around active option
        float startAngle=0;
        float sweepAngle=0;
        if (onOption!=null){
            // drawArc angles run clockwise from the positive x axis, like atan2 on screen
            // coordinates, so these sectors match validateCursor.
            switch (onOption){
                case Op2:
                case Op6:
                    startAngle=-45;
                    sweepAngle=90;
                    break;
                case Op3:
                case Op7:
                    startAngle=45;
                    sweepAngle=90;
                    break;
                case Op4:
                case Op8:
                    startAngle=135;
                    sweepAngle=90;
                    break;
                case Op1:
                case Op5:
                    startAngle=-135;
                    sweepAngle=90;
                    break;
            }
            RectF wheelRect=new RectF(pos.x-RADIUS,pos.y-RADIUS,pos.x+RADIUS,pos.y+RADIUS);
            c.drawArc(wheelRect,startAngle,sweepAngle,true,Pen.WHEEL_SECTOR);
        }

        //Draw outer and inner circles the wheel is made of
        c.drawCircle(pos.x,pos.y,RADIUS /5,Pen.WHEEL_FILL);
        c.drawCircle(pos.x,pos.y,RADIUS /5,Pen.WHEEL_STROKE);
        c.drawCircle(pos.x,pos.y,RADIUS, Pen.WHEEL_STROKE);

        //Calc beginning and end points of straight lines
        float inner_d = ((float)Math.sqrt((Math.pow(RADIUS /5,2))/2));
        float outer_d = ((float)Math.sqrt((Math.pow(RADIUS,2))/2));

        //Draw straight lines
        c.drawLine(pos.x + inner_d, pos.y - inner_d, pos.x + outer_d, pos.y - outer_d, Pen.WHEEL_STROKE);
        c.drawLine(pos.x + inner_d, pos.y + inner_d, pos.x + outer_d, pos.y + outer_d, Pen.WHEEL_STROKE);
        c.drawLine(pos.x - inner_d, pos.y + inner_d, pos.x - outer_d, pos.y + outer_d, Pen.WHEEL_STROKE);
        c.drawLine(pos.x - inner_d, pos.y - inner_d, pos.x - outer_d, pos.y - outer_d, Pen.WHEEL_STROKE);

        //Draw text of options based on optionsSet
        switch (optionsSet){
            // Labels sit about 60 from the centre in the order top, right, bottom, left. They are
            // centred by subtracting half their measured width, and y is the text baseline.
            case 0: //Standard draw options
                c.drawText(Option.Op1.getText(),pos.x-Pen.LABEL.measureText(Option.Op1.getText())/2,pos.y-60,Pen.LABEL);
                c.drawText(Option.Op2.getText(),pos.x+60-Pen.LABEL.measureText(Option.Op2.getText())/2,pos.y+5,Pen.LABEL);
                c.drawText(Option.Op3.getText(),pos.x-Pen.LABEL.measureText(Option.Op3.getText())/2,pos.y+65,Pen.LABEL);
                c.drawText(Option.Op4.getText(),pos.x-60-Pen.LABEL.measureText(Option.Op4.getText())/2,pos.y+5,Pen.LABEL);
                break;
            case 1: //Selection mode options
                c.drawText(Option.Op5.getText(),pos.x-Pen.LABEL.measureText(Option.Op5.getText())/2,pos.y-60,Pen.LABEL);
                c.drawText(Option.Op6.getText(),pos.x+60-Pen.LABEL.measureText(Option.Op6.getText())/2,pos.y+5,Pen.LABEL);
                c.drawText(Option.Op7.getText(),pos.x-Pen.LABEL.measureText(Option.Op7.getText())/2,pos.y+65,Pen.LABEL);
                c.drawText(Option.Op8.getText(),pos.x-60-Pen.LABEL.measureText(Option.Op8.getText())/2,pos.y+5,Pen.LABEL);
                break;
        }

        //Draw finger location cursor
        if (fingerPos!=null){

            //Limit trace of wheel selector
            if (Functions.dist(pos,fingerPos)>RADIUS){
                // The cursor is pulled onto the rim along the same direction. For example, centre
                // (0,0) and finger (300,400) become (60,80). This writes into the caller's Point
                // object.
                Vector cursorVector=new Vector(new Point(pos.x,pos.y),new Point(fingerPos.x,fingerPos.y));
                Vector unitVector=cursorVector.getUnitVector();
                fingerPos.x=pos.x+ RADIUS *unitVector.i;
                fingerPos.y=pos.y+ RADIUS *unitVector.j;
            }

            //Draw line between centre and finger position
            c.drawLine(pos.x,pos.y,fingerPos.x,fingerPos.y,Pen.WHEEL_STROKE);
            c.drawCircle(fingerPos.x,fingerPos.y,3,Pen.WHEEL_STROKE);
        }
    }

    //Predefined options
    public enum Option{

        //Standard draw mode
        Op1("To Grid"),
        Op2("Alignment"),
        Op3("Remove Labels"),
        Op4("Mark Parallels"),

        //Select mode
        Op5("New Selection"),
        Op6("Horizontal"),
        Op7("Done"),
        Op8("Vertical");

        String text;    //Text underneath item

        Option(String text) {
            this.text = text;
        }
        public String getText(){return text;}
    }
}
