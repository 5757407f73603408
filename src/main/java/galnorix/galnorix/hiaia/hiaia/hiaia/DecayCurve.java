/*
 * Turns a non-negative input into an exponential decay weight, with the input measured against
 * referenceValue and capped at that value; setRate returns this so calls can be chained.
 */
package galnorix.galnorix.hiaia.hiaia.hiaia;

public class DecayCurve {
    private float factor = 0.75f;
    private float referenceValue;
    private float rate;

    public DecayCurve(float referenceValue, float rate) {
        this.referenceValue = referenceValue;
        this.rate = rate;
    }

    // exp(-rate * min(input / referenceValue, 1) * factor)
    public float evaluate(float input) {
        if (input < 0) {
            throw new IllegalArgumentException("input can not less than zero!!");
        }
        // This guards the division. A zero reference returns 0, whereas input 0 with a non-zero
        // reference gives exp(0) = 1.
        if (referenceValue == 0) {
            return 0;
        }

        // Example: referenceValue 100, rate 2 and input 50 give 0.5 × 0.75 = 0.375 and exp(-0.75)
        // ≈ 0.47. Any input of 100 or more is capped, giving exp(-1.5) ≈ 0.22.
        float tmp = (Float.compare(input / referenceValue, 1.0f) > 0) ? 1f : (input / referenceValue);

        tmp *= factor;
        return (float) Math.exp(-rate * (double) tmp);
    }

    public DecayCurve setRate(float rate) {
        this.rate = rate;
        return this;
    }
}
