/*
 * Float spring spec built around one SpringSimulation whose damping ratio and natural frequency,
 * the square root of stiffness, are fixed in the constructor. Duration is estimated analytically:
 * displacement and velocity are scaled by the threshold, the roots of the spring's characteristic
 * equation are found, and the overdamped, underdamped and critically damped cases each estimate
 * when the motion comes within one threshold of the target, refining with Newton's method where
 * needed. Value and velocity queries overwrite the spring's final position and read the two halves
 * of the long that updateValues returns.
 */
package app.multi;

public final class SpringFloatSpec implements ValueProvider {
    public final float threshold;
    public final SpringSimulation spring;

    public SpringFloatSpec(float dampingRatio, float stiffness, float threshold) {
        this.threshold = threshold;
        SpringSimulation spring = new SpringSimulation();
        spring.finalPosition = 1.0f;
        spring.naturalFrequency = Math.sqrt(50.0);
        spring.dampingRatio = 1.0f;
        if (dampingRatio < 0.0f) {
            TextSegmentFinder.invalidArgument("Damping ratio must be non-negative");
        }
        spring.dampingRatio = dampingRatio;
        double naturalFrequency = spring.naturalFrequency;
        if ((float) (naturalFrequency * naturalFrequency) <= 0.0f) {
            TextSegmentFinder.invalidArgument("Spring stiffness constant must be positive.");
        }
        // Stiffness is stored as its square root, e.g. 400 becomes 20; getDurationNanos squares it
        // back.
        spring.naturalFrequency = Math.sqrt(stiffness);
        this.spring = spring;
    }

    @Override
    public final long getDurationNanos(float initialValue, float targetValue, float initialVelocity) {
        SpringSimulation spring = this.spring;
        double naturalFrequency = spring.naturalFrequency;
        float stiffness = (float) (naturalFrequency * naturalFrequency);
        float dampingRatio = spring.dampingRatio;
        float threshold = this.threshold;
        // Dividing by the threshold makes one unit equal one threshold, so the searches below look
        // for where the motion reaches 1.
        float scaledDisplacement = (initialValue - targetValue) / threshold;
        float scaledVelocity = initialVelocity / threshold;
        long millis;
        if (dampingRatio == 0.0f) {
            // Zero damping never settles; 9223372036854 times 1000000 is still below
            // Long.MAX_VALUE, so the final multiplication cannot overflow.
            millis = 9223372036854L;
        } else {
            double stiffnessValue = stiffness;
            double damping = dampingRatio;
            double velocity = scaledVelocity;
            double displacement = scaledDisplacement;
            double delta = 1.0;
            // dampingCoefficient is c = 2·ζ·√k in the characteristic equation r² + c·r + k = 0,
            // whose roots are (−c ± √(c² − 4k)) / 2.
            double dampingCoefficient = damping * 2.0 * Math.sqrt(stiffnessValue);
            double discriminant = dampingCoefficient * dampingCoefficient - stiffnessValue * 4.0;
            double realRoot;
            if (discriminant < 0.0) {
                realRoot = 0.0;
            } else {
                realRoot = Math.sqrt(discriminant);
            }
            // For a negative discriminant both roots share the real part −c/2 and imaginaryPart is
            // √(4k − c²)/2; e.g. k = 100, ζ = 0.5 gives c = 10, firstRoot = −5 and imaginaryPart ≈
            // 8.66.
            double imaginaryRoot = discriminant < 0.0 ? Math.sqrt(Math.abs(discriminant)) : 0.0;
            double negatedCoefficient = -dampingCoefficient;
            double firstRoot = (negatedCoefficient + realRoot) * 0.5;
            double imaginaryPart = imaginaryRoot * 0.5;
            double secondRoot = (negatedCoefficient - realRoot) * 0.5;
            if (displacement == 0.0 && velocity == 0.0) {
                millis = 0L;
            } else {
                // A negative start is mirrored to a positive one, so the cases below work with
                // absDisplacement and a velocity of matching sign.
                if (displacement < 0.0) {
                    velocity = -velocity;
                }
                double absDisplacement = Math.abs(displacement);
                double error = Double.MAX_VALUE;
                double time;
                if (damping > 1.0) {
                    // overdamped: two real roots
                    double rootDifference = firstRoot - secondRoot;
                    // Coefficients of x(t) = c1·e^(r1·t) + c2·e^(r2·t) fitted to x(0) =
                    // absDisplacement and x'(0) = velocity, with c1 as firstCoefficient and c2 as
                    // secondCoefficient.
                    double secondCoefficient = (firstRoot * absDisplacement - velocity) / rootDifference;
                    double firstCoefficient = absDisplacement - secondCoefficient;
                    // Each exponential alone reaches delta at ln|delta/c|/r; these serve as
                    // starting guesses.
                    time = Math.log(Math.abs(delta / firstCoefficient)) / firstRoot;
                    double secondTime = Math.log(Math.abs(delta / secondCoefficient)) / secondRoot;
                    // keep the larger estimate when both are finite
                    if ((Double.doubleToRawLongBits(time) & 0x7fffffffffffffffL) < 9218868437227405312L) {
                        if ((Double.doubleToRawLongBits(secondTime) & 0x7fffffffffffffffL) < 9218868437227405312L) {
                            time = Math.max(time, secondTime);
                        }
                    } else {
                        // If the first guess is not finite, the second is taken whether or not it
                        // is finite.
                        time = secondTime;
                    }
                    double firstSlope = firstCoefficient * firstRoot;
                    // Time at which the velocity c1·r1·e^(r1·t) + c2·r2·e^(r2·t) is zero, where
                    // the curve turns.
                    double extremumTime = Math.log(firstSlope / (-secondCoefficient * secondRoot)) / (secondRoot - firstRoot);
                    if (!Double.isNaN(extremumTime) && !(extremumTime <= 0.0)) {
                        if (extremumTime > 0.0) {
                            double firstPart = Math.exp(firstRoot * extremumTime) * firstCoefficient;
                            // If the dip below the target at that turn is under one threshold, the
                            // search solves for x = +1 instead of −1, starting from zero when c2 >
                            // 0 and c1 < 0.
                            if (-(Math.exp(extremumTime * secondRoot) * secondCoefficient + firstPart) < delta) {
                                delta = -delta;
                                time = secondCoefficient > 0.0 && firstCoefficient < 0.0 ? 0.0 : time;
                            } else {
                                // The overshoot passes −1, so Newton starts from the inflection
                                // point, where the second derivative is zero, and solves for x =
                                // −1.
                                time = Math.log(-(secondCoefficient * secondRoot * secondRoot) / (firstSlope * firstRoot)) / rootDifference;
                            }
                        } else {
                            time = Math.log(-(secondCoefficient * secondRoot * secondRoot) / (firstSlope * firstRoot)) / rootDifference;
                        }
                    } else {
                        // No turn at positive time means the curve is monotonic, so the search
                        // solves for x = +1.
                        delta = -delta;
                    }
                    double firstDerivative = Math.exp(firstRoot * time) * firstSlope;
                    double secondSlope = secondCoefficient * secondRoot;
                    // A slope below 0.0001 at the guess would make the Newton step divide by
                    // almost zero, so the guess is kept as is.
                    if (!(Math.abs(Math.exp(secondRoot * time) * secondSlope + firstDerivative) < 0.0001)) {
                        // refine with Newton's method
                        int i = 0;
                        // Each step solves x(t) + delta = 0 and stops once a step moves less than
                        // 0.001 s or after 100 steps.
                        while (error > 0.001 && i < 100) {
                            i++;
                            double firstExponent = firstRoot * time;
                            double firstValue = Math.exp(firstExponent) * firstCoefficient;
                            double secondExponent = secondRoot * time;
                            double value = Math.exp(secondExponent) * secondCoefficient + firstValue + delta;
                            double firstDerivativeTerm = Math.exp(firstExponent) * firstSlope;
                            double next = time - value / (Math.exp(secondExponent) * secondSlope + firstDerivativeTerm);
                            error = Math.abs(time - next);
                            time = next;
                        }
                    }
                } else if (damping < 1.0) {
                    // underdamped
                    double sineCoefficient = (velocity - firstRoot * absDisplacement) / imaginaryPart;
                    // Solves for when the envelope e^(a·t)·√(B² + absDisplacement²) falls to
                    // delta; e.g. k = 100, ζ = 0.5, displacement 100 and velocity 0 give B ≈ 57.7,
                    // amplitude ≈ 115.5 and t ≈ 0.95 s, so 949 ms.
                    time = Math.log(delta / Math.sqrt(sineCoefficient * sineCoefficient + absDisplacement * absDisplacement)) / firstRoot;
                } else {
                    // critically damped
                    double rootDisplacement = firstRoot * absDisplacement;
                    double linearCoefficient = velocity - rootDisplacement;
                    time = Math.log(Math.abs(delta / absDisplacement)) / firstRoot;
                    double log;
                    // Six fixed-point passes of log = logStart − ln|log/r| approximate when the
                    // linear term L·t·e^(r·t) alone reaches delta, with t = log/r and L =
                    // linearCoefficient.
                    double logStart = log = Math.log(Math.abs(delta / linearCoefficient));
                    for (int i = 0; i < 6; i++) {
                        log = logStart - Math.log(Math.abs(log / firstRoot));
                    }
                    double linearTime = log / firstRoot;
                    // keep the larger estimate when both are finite
                    if ((Double.doubleToRawLongBits(time) & 0x7fffffffffffffffL) < 9218868437227405312L) {
                        if ((Double.doubleToRawLongBits(linearTime) & 0x7fffffffffffffffL) < 9218868437227405312L) {
                            time = Math.max(time, linearTime);
                        }
                    } else {
                        time = linearTime;
                    }
                    // Time at which x'(t) = e^(r·t)·(L + r·(absDisplacement + L·t)) is zero;
                    // extremumValue is x at that time.
                    double extremumTime = -(rootDisplacement + linearCoefficient) / (firstRoot * linearCoefficient);
                    double extremumExponent = firstRoot * extremumTime;
                    double constantPart = Math.exp(extremumExponent) * absDisplacement;
                    double extremumValue = Math.exp(extremumExponent) * (linearCoefficient * extremumTime) + constantPart;
                    if (!Double.isNaN(extremumTime) && !(extremumTime <= 0.0)) {
                        if (!(extremumTime > 0.0) || !(-extremumValue < delta)) {
                            // The turn dips at least one threshold below the target, so Newton
                            // starts from the inflection point −2/r − absDisplacement/L.
                            time = -(2.0 / firstRoot) - absDisplacement / linearCoefficient;
                        } else {
                            if (linearCoefficient < 0.0 && absDisplacement > 0.0) {
                                time = 0.0;
                            }
                            delta = -delta;
                        }
                    } else {
                        delta = -delta;
                    }
                    // refine with Newton's method
                    int i = 0;
                    while (error > 0.001 && i < 100) {
                        i++;
                        double exponent = firstRoot * time;
                        // The denominator is x'(t) = e^(r·t)·((1 + r·t)·L + r·absDisplacement).
                        double next = time
                                - (Math.exp(exponent) * (linearCoefficient * time + absDisplacement) + delta) / (Math.exp(exponent) * ((1 + exponent) * linearCoefficient + rootDisplacement));
                        error = Math.abs(time - next);
                        time = next;
                    }
                }
                millis = (long) (time * 1000.0);
            }
        }
        return millis * 1000000L;
    }

    @Override
    public final float getValueFromNanos(long playTimeNanos, float initialValue, float targetValue, float initialVelocity) {
        // Play time is truncated to whole milliseconds, and the spring's final position is
        // overwritten on every call before updateValues runs.
        long millis = playTimeNanos / 1000000L;
        SpringSimulation spring = this.spring;
        spring.finalPosition = targetValue;
        // updateValues packs two floats into one long; the low 32 bits are read here as the value
        // and the high 32 bits in getVelocityFromNanos as the velocity.
        return Float.intBitsToFloat((int) (spring.updateValues(initialValue, initialVelocity, millis) & 4294967295L));
    }

    @Override
    public final float getVelocityFromNanos(long playTimeNanos, float initialValue, float targetValue, float initialVelocity) {
        long millis = playTimeNanos / 1000000L;
        SpringSimulation spring = this.spring;
        spring.finalPosition = targetValue;
        return Float.intBitsToFloat((int) (spring.updateValues(initialValue, initialVelocity, millis) >> 32));
    }

    @Override
    public final float getTargetValue(float initialValue, float targetValue, float initialVelocity) {
        return 0.0f;
    }
}
