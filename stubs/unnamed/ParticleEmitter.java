// Stand-in for the particle library of the editor's auto-beauty effect (not served): a small working emitter.
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * emit adds an overlay to the activity's content that, for timeToLive ms, releases particles from the
 * centre of the given view at the given rate (at most maxParticles alive); each particle moves
 * (speed in px/ms, constant acceleration in px/ms² along a heading in degrees), turns, is scaled by
 * the modifiers and fades out in its last fadeOut ms. The overlay removes itself when the last
 * particle is gone.
 */
public class ParticleEmitter {
    final Activity activity;
    final int maxParticles;
    final Drawable drawable;
    final long timeToLive;
    final Random random = new Random();
    final List<SizeModifier> modifiers = new ArrayList<>();
    float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY, acceleration, rotationSpeed;
    int accelerationAngle, minRotation, maxRotation;
    long fadeOut;

    public ParticleEmitter(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawable = activity.getResources().getDrawable(drawableRes);
        this.timeToLive = timeToLive;
    }

    public ParticleEmitter setSpeedRange(float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
        this.minSpeedX = minSpeedX;
        this.maxSpeedX = maxSpeedX;
        this.minSpeedY = minSpeedY;
        this.maxSpeedY = maxSpeedY;
        return this;
    }

    public ParticleEmitter setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    public ParticleEmitter setRotationRange(int minRotation, int maxRotation) {
        this.minRotation = minRotation;
        this.maxRotation = maxRotation;
        return this;
    }

    public ParticleEmitter setRotationSpeed(float degreesPerSecond) {
        this.rotationSpeed = degreesPerSecond;
        return this;
    }

    public ParticleEmitter setFadeOut(long millis) {
        this.fadeOut = millis;
        return this;
    }

    public ParticleEmitter addModifier(SizeModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Starts releasing particlesPerSecond particles from the centre of view. */
    public ParticleEmitter emit(View view, int particlesPerSecond) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int[] at = new int[2], origin = new int[2];
        view.getLocationInWindow(at);
        content.getLocationInWindow(origin);
        Overlay overlay = new Overlay(at[0] - origin[0] + view.getWidth() / 2f, at[1] - origin[1] + view.getHeight() / 2f,
                particlesPerSecond);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    class Particle {
        final long born;
        final float speedX, speedY, rotation;
        float x, y, angle, scale = 1, alpha = 1;

        Particle(long born, float x, float y) {
            this.born = born;
            this.x = x;
            this.y = y;
            speedX = between(minSpeedX, maxSpeedX);
            speedY = between(minSpeedY, maxSpeedY);
            rotation = between(minRotation, maxRotation);
        }

        /** Places the particle at age t ms from its start point; false once it has lived out. */
        boolean update(long now, float startX, float startY) {
            long t = now - born;
            if (t > timeToLive) return false;
            double heading = Math.toRadians(accelerationAngle);
            x = startX + speedX * t + (float) (acceleration * Math.cos(heading) * t * t / 2);
            y = startY + speedY * t + (float) (acceleration * Math.sin(heading) * t * t / 2);
            angle = rotation + rotationSpeed * t / 1000f;
            for (SizeModifier modifier : modifiers) scale = modifier.scaleAt(t);
            long left = timeToLive - t;
            alpha = fadeOut > 0 && left < fadeOut ? (float) left / fadeOut : 1;
            return true;
        }
    }

    class Overlay extends View {
        final float startX, startY;
        final int perSecond;
        final long start;
        final List<Particle> particles = new ArrayList<>();
        int released;

        Overlay(float startX, float startY, int perSecond) {
            super(activity);
            this.startX = startX;
            this.startY = startY;
            this.perSecond = perSecond;
            this.start = System.currentTimeMillis();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long now = System.currentTimeMillis();
            long emitting = Math.min(now - start, timeToLive);
            while (released < emitting * perSecond / 1000 && particles.size() < maxParticles) {
                particles.add(new Particle(start + released * 1000L / Math.max(perSecond, 1), 0, 0));
                released++;
            }
            int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
            for (int i = particles.size() - 1; i >= 0; i--) {
                Particle p = particles.get(i);
                if (!p.update(now, startX, startY)) {
                    particles.remove(i);
                    continue;
                }
                canvas.save();
                canvas.translate(p.x, p.y);
                canvas.rotate(p.angle);
                canvas.scale(p.scale, p.scale);
                drawable.setBounds(-w / 2, -h / 2, w / 2, h / 2);
                drawable.setAlpha((int) (255 * p.alpha));
                drawable.draw(canvas);
                canvas.restore();
            }
            if (particles.isEmpty() && now - start >= timeToLive) {
                post(() -> ((ViewGroup) getParent()).removeView(this));
            } else {
                postInvalidateOnAnimation();
            }
        }
    }
}
