/*
 * Runs a frame loop on the parent's message queue: emit adds the overlay view if it is not
 * attached and starts update. Each update adds the particles due by the elapsed time, up to
 * maxParticles, and drops those past their time to live. It then redraws and reposts itself every
 * 16 ms until no particles are left, at which point it removes the overlay.
 */
package com.plattysoft.leonids;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * A small working replacement for the Leonids particle library, with only what the app calls. It
 * draws the drawable as particles in a view laid over the parent. Each particle starts at the
 * emit point with a random speed, direction, rotation speed and scale within the ranges, moves
 * under the acceleration, fades out over its last milliseconds and is gone after its time to live.
 * Speeds are in px per ms, the acceleration in px per ms squared at an angle in degrees (0 points
 * right, 90 down), rotation speeds in degrees per second.
 */
public class ParticleSystem {

    private static final long FRAME_MS = 16;

    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private final View view;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    private float minScale = 1f, maxScale = 1f;
    private float minSpeed, maxSpeed;
    private float accelerationX, accelerationY;
    private float minRotationSpeed, maxRotationSpeed;
    private long fadeOut;
    private Interpolator fadeInterpolator;

    private boolean emitting;
    private int emitX, emitY;
    private int particlesPerSecond;
    private long emitStart, emittingTime;
    private int emitted;

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.drawable = drawable.mutate();
        this.timeToLive = timeToLive;
        view = new View(parent.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawParticles(canvas);
            }
        };
    }

    public void setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    public void setSpeedRange(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    public void setAcceleration(float acceleration, int angle) {
        double radians = Math.toRadians(angle);
        accelerationX = (float) (acceleration * Math.cos(radians));
        accelerationY = (float) (acceleration * Math.sin(radians));
    }

    public void setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
    }

    public void setFadeOut(long milliseconds, Interpolator interpolator) {
        fadeOut = milliseconds;
        fadeInterpolator = interpolator;
    }

    /** Makes particlesPerSecond particles at (x, y) in the parent, for emittingTime ms. */
    public void emit(int x, int y, int particlesPerSecond, int emittingTime) {
        updateEmitPoint(x, y);
        this.particlesPerSecond = particlesPerSecond;
        this.emittingTime = emittingTime;
        emitStart = SystemClock.uptimeMillis();
        emitted = 0;
        emitting = true;
        if (view.getParent() == null) {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        parent.removeCallbacks(tick);
        update();
    }

    public void updateEmitPoint(int x, int y) {
        emitX = x;
        emitY = y;
    }

    /** Ends the making of particles; the live ones finish their lives. */
    public void stopEmitting() {
        emitting = false;
    }

    private void update() {
        long now = SystemClock.uptimeMillis();
        if (emitting) {
            long elapsed = Math.min(now - emitStart, emittingTime);
            int due = (int) (elapsed * particlesPerSecond / 1000) + 1;
            for (; emitted < due; emitted++) {
                if (particles.size() < maxParticles) {
                    particles.add(new Particle(now));
                }
            }
            if (now - emitStart >= emittingTime) {
                emitting = false;
            }
        }
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            if (now - it.next().born >= timeToLive) {
                it.remove();
            }
        }
        view.invalidate();
        if (emitting || !particles.isEmpty()) {
            parent.postDelayed(tick, FRAME_MS);
        } else {
            parent.removeView(view);
        }
    }

    private void drawParticles(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        int halfWidth = drawable.getIntrinsicWidth() / 2;
        int halfHeight = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
        long fadeStart = timeToLive - fadeOut;
        for (Particle p : particles) {
            float t = Math.min(now - p.born, timeToLive);
            float alpha = 1f;
            if (fadeOut > 0 && t > fadeStart) {
                alpha = 1f - fadeInterpolator.getInterpolation((t - fadeStart) / fadeOut);
            }
            canvas.save();
            canvas.translate(p.x + p.speedX * t + accelerationX * t * t / 2,
                    p.y + p.speedY * t + accelerationY * t * t / 2);
            canvas.rotate(p.rotationSpeed * t / 1000f);
            canvas.scale(p.scale, p.scale);
            drawable.setAlpha((int) (255 * alpha));
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private class Particle {
        final long born;
        final float x = emitX, y = emitY;
        final float speedX, speedY;
        final float rotationSpeed = between(minRotationSpeed, maxRotationSpeed);
        final float scale = between(minScale, maxScale);

        Particle(long born) {
            this.born = born;
            double direction = random.nextDouble() * 2 * Math.PI;
            float speed = between(minSpeed, maxSpeed);
            speedX = (float) (speed * Math.cos(direction));
            speedY = (float) (speed * Math.sin(direction));
        }
    }
}
