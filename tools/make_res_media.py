#!/usr/bin/env python3
# Makes the app's binary stand-in resources: a solid-colour PNG for every drawable named in the R ids
# (src/main/ids, core/ui/R.java) that has no XML file, launcher mipmaps, the loading GIF, raw media
# (animated WebP, WAV, MP4) and font copies. Needs python3; img2webp and ffmpeg (Debian webp, ffmpeg).
import colorsys, hashlib, os, re, shutil, struct, subprocess, tempfile, wave, zlib

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(TOP, 'src/main/res')
# The first entries keep a state pair (checked/unchecked, selected/unselected, pinned/unpinned,
# member/no member, a switch's open/close, a confirm/cancel button) and the two sexes apart, which the
# looser patterns below would colour alike.
KEYS = [(r'unchecked|unselect|unpinned|no_vip|swtich\w*_close$|_setting_cancel$', (201, 206, 212)),
        (r'pinned', (46, 194, 126)), (r'select_taocan', (211, 143, 42)),
        (r'vip_normal', (232, 182, 76)), (r'female', (236, 112, 160)), (r'_male', (74, 168, 240)),
        (r'_on$|selected|checked$|current|done|success|sure|yes|green|gougou|right$|unlock_button$', (46, 194, 126)),
        (r'normal|_off$|unchecked|unselect|disabled|nocan|gray|grey|inactive|empty|no_have|no_vip', (201, 206, 212)),
        (r'delete|red|over|warning|angry|failed|heavier|remove', (240, 84, 79)),
        (r'water|drink|shuibei|yinshui|lighter|blue', (74, 168, 240)),
        (r'fire|flame|calorie|reliang|orange', (255, 138, 61)),
        (r'vip|crown|huangguan|gold|jiangbei|recharge', (232, 182, 76)),
        (r'black|dark', (40, 44, 52)), (r'white', (250, 250, 250))]

# Backgrounds that the code or a layout puts behind text of their own colour family (brand-green text on
# the selected day, category, option or unit; grey text on a card, an unselected tab or an inactive
# badge; red text on the over-budget badge) take a pale tint of the colour their name gives, so the text
# stays readable and a selected state still differs from the unselected one by hue. (The selected plan
# card above is amber: its brown title and white slogan both read on it.)
PALE = {'bg_home_week_selected', 'bg_food_collection_category_selected', 'bg_guide_option_selected',
        'bg_food_catalog_unit_selected', 'bg_recipe_detail_day_selected', 'bg_recipe_detail_day_normal',
        'bg_weight_unit_menu_selected', 'bg_recharge_daily_pill', 'ic_unselect_taocan_bg', 'ic_login_bg',
        'img_recharge_pay_wechat_selected', 'img_recharge_pay_alipay_selected', 'img_recharge_pay_unselected',
        'bg_mine_vip_status', 'bg_mine_vip_status_inactive', 'bg_feedback_chip_normal', 'bg_home_badge_ok',
        'bg_home_badge_over', 'bg_calorie_notice_description', 'bg_generated_recipe_tag',
        'bg_weight_feedback_delta_lighter', 'bg_weight_feedback_delta_heavier', 'bg_home_card',
        'bg_guide_plan_inner_card', 'bg_home_recipe_item', 'bg_takeaway_guide_popup'}


def colour(name):
    rgb = next((rgb for pat, rgb in KEYS if re.search(pat, name)), None)
    if rgb is None:
        h = int(hashlib.md5(name.encode()).hexdigest()[:4], 16) / 65535
        rgb = tuple(int(c * 255) for c in colorsys.hsv_to_rgb(h, 0.45, 0.9))
    if name in PALE:
        rgb = tuple(round(c + (255 - c) * 0.8) for c in rgb)
    return rgb


def png(path, size, rgb, circle=False):
    w = h = size
    rows = b''
    for y in range(h):
        row = b'\0'
        for x in range(w):
            inside = not circle or (x - w / 2 + 0.5) ** 2 + (y - h / 2 + 0.5) ** 2 <= (w / 2) ** 2
            row += bytes(rgb) + (b'\xff' if inside else b'\0')
        rows += row

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))
    with open(path, 'wb') as f:
        f.write(data)


def drawable_names():
    names = []
    for p in ('src/main/ids/com/thin/app/R.java', 'src/main/java/com/thin/app/core/ui/R.java'):
        cur = None
        for line in open(os.path.join(TOP, p), encoding='utf-8'):
            m = re.search(r'class (\w+)', line)
            if m:
                cur = m.group(1)
            m = re.search(r'int (\w+) =', line)
            if m and cur == 'drawable':
                names.append(m.group(1))
    return names


def main():
    dr = os.path.join(RES, 'drawable')
    os.makedirs(dr, exist_ok=True)
    have = {os.path.splitext(f)[0] for f in os.listdir(dr)}
    tmp = tempfile.mkdtemp()
    for n in drawable_names():
        if n in have or n == 'ic_custom_loading':
            continue
        size = 8 if n.startswith('bg_') else 96 if n.startswith(('img_', 'widget_preview', 'recharge_benefits')) else 48 if n.startswith(('emoji_', 'pet_', 'takeaway_autostart', 'txt_')) else 24
        png(os.path.join(dr, n + '.png'), size, colour(n), circle=n.startswith('ic_'))
    # loading GIF (two frames), made with ffmpeg
    subprocess.run(['ffmpeg', '-v', 'error', '-y', '-f', 'lavfi', '-i', 'color=c=0x2EC27E:s=32x32:d=0.4:r=5',
                    '-f', 'lavfi', '-i', 'color=c=0xC9CED4:s=32x32:d=0.4:r=5', '-filter_complex', '[0][1]concat=n=2:v=1',
                    '-loop', '0', os.path.join(dr, 'ic_custom_loading.gif')], check=True)
    for d, size in (('mipmap-mdpi', 48),):
        os.makedirs(os.path.join(RES, d), exist_ok=True)
        png(os.path.join(RES, d, 'ic_launcher.png'), size, (46, 194, 126))
        png(os.path.join(RES, d, 'ic_launcher_round.png'), size, (46, 194, 126), circle=True)
        png(os.path.join(RES, d, 'ic_launcher_foreground.png'), size, (255, 255, 255), circle=True)
    raw = os.path.join(RES, 'raw')
    os.makedirs(raw, exist_ok=True)
    for n in ('diet_check_in_mascot', 'fasting_early_gentle_mascot', 'fasting_early_strong_mascot', 'fasting_success_mascot',
              'sport_completion_mascot', 'water_feedback_goal', 'water_feedback_success', 'weight_feedback_heavier',
              'weight_feedback_lighter'):
        frames = []
        for i, rgb in enumerate((colour(n), (255, 255, 255), colour(n[::-1]))):
            p = os.path.join(tmp, '%s%d.png' % (n, i))
            png(p, 64, rgb, circle=True)
            frames.append(p)
        subprocess.run(['img2webp', '-loop', '0', '-lossless', '-d', '200'] + frames + ['-o', os.path.join(raw, n + '.webp')],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    with wave.open(os.path.join(raw, 'ic_print_music.wav'), 'wb') as w:
        w.setnchannels(1), w.setsampwidth(1), w.setframerate(8000)
        w.writeframes(bytes(128 + int(60 * ((i // 9) % 2 * 2 - 1)) for i in range(4000)))
    for n, c in (('ic_guide_paiyipai', '0xF7B731'), ('takeaway_lock_intro', '0x4AA8F0')):
        subprocess.run(['ffmpeg', '-v', 'error', '-y', '-f', 'lavfi', '-i', 'color=c=%s:s=96x160:d=1:r=5' % c,
                        '-c:v', 'libx264', '-pix_fmt', 'yuv420p', '-movflags', '+faststart', os.path.join(raw, n + '.mp4')], check=True)
    fonts = os.path.join(RES, 'font')
    os.makedirs(fonts, exist_ok=True)
    for n in ('fredoka_one_regular', 'xiaolai_sc_regular'):
        shutil.copy('/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf', os.path.join(fonts, n + '.ttf'))
    shutil.rmtree(tmp)


if __name__ == '__main__':
    main()
