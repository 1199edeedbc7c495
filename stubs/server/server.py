#!/usr/bin/env python3
"""Stands in for the backend of the doctor app: its API at URL_DOMAIN (/is_api/...), the IM server
(/im/...), the crash-report collector (/crash/...), uploaded, sample and record images (/media/...), the web
package zips (/webzip/...) and test routes (/stub/...). Python 3 standard library only, loopback only.

    python3 stubs/server/server.py            serve on 127.0.0.1 (and ::1) port 8765, or $STUB_PORT
    python3 stubs/server/server.py --ensure   return at once if a stub server answers there, else start
                                              one detached and return when it answers

Start data: data.json beside this file (POST /stub/reset reloads it). Every answer is computed from that
data, what the app posted since, and the request's parameters (query string, urlencoded or multipart).
"""

import hashlib
import io
import json
import math
import os
import random
import re
import secrets
import socket
import struct
import subprocess
import sys
import tempfile
import threading
import time
import traceback
import urllib.parse
import urllib.request
import zipfile
import zlib
from datetime import date, datetime, timedelta
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(os.environ.get("STUB_PORT", "8765"))
TTP_NAMES = ["空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "空腹", "睡前", "3AM", "随机", "亲属测试"]
ZIPS = {3: "d_baseinfo", 7: "d_medication"}  # resource_type -> folder under web/
YJK_TYPES = {"voice": 1, "txt": 2, "image": 3, "location": 6}
SAMPLE = "/media/sample.png"
LOCK = threading.RLock()
S = {}  # the state: start data plus what the app posted
MEDIA = None  # temp dir of uploads, served at /media/


class ApiError(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


# ---- data ---------------------------------------------------------------------------------------

def png(rgb=b"\x30\x90\xe0"):
    """A tiny 2x2 PNG of one colour: blue for every sample image url."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\x00" + rgb * 2 for _ in range(2))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 2, 2, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def rows(d, name, cols):
    return [dict(zip(["id"] + cols, [i + 1] + r)) for i, r in enumerate(d[name])]


def reset():
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        d = json.load(f)
    now = time.time()
    S.clear()
    S.update({k: d[k] for k in ("version", "doctors", "patients", "cates", "advice", "erecords")})
    S["ttp_map"] = d["eat_time_point_map"]
    for doc in S["doctors"]:
        doc["add_time"] = int(now) - doc.pop("days_ago") * 86400
    S["glucose"] = rows(d, "glucose", ["patient_id", "days_ago", "time", "ttp", "value", "device", "memo"])
    S["pressure"] = rows(d, "pressure", ["patient_id", "days_ago", "time", "systolic", "diastolic", "heart_rate"])
    S["hba1c"] = rows(d, "hba1c", ["patient_id", "days_ago", "value"])
    S["sport"] = rows(d, "sport", ["patient_id", "days_ago", "time", "name", "duration", "calories"])
    S["pedometer"] = rows(d, "pedometer", ["patient_id", "days_ago", "steps", "duration", "distance", "calories"])
    S["food"] = rows(d, "food", ["patient_id", "days_ago", "ttp", "memo", "dosage", "kinds", "photo"])
    S["comments"] = rows(d, "comments", ["doctor_id", "patient_id", "days_ago", "content"])
    S["wikis"] = rows(d, "wikis", ["days_ago", "cate_id", "doctor_id", "author", "title", "excerpt"])
    S["photos"] = [{"id": i + 1, "doctor_id": r[0], "url": SAMPLE, "add_time": int(now) - r[1] * 86400}
                   for i, r in enumerate(d["photos"])]
    S["msgs"] = [{"msg_id": i + 1, "from": r[1], "to": r[2], "chat_type": 1, "type": r[3], "body": r[4],
                  "attrs": r[5], "msg_time": int((now - r[0] * 60) * 1000)} for i, r in enumerate(d["msgs"])]
    S.update(tokens={}, sms=[], feedbacks=[], crashes=[], seq=1000, im_logins={})
    with open(os.path.join(MEDIA, "sample.png"), "wb") as f:
        f.write(png())
    # each meal photo and e-record report is a picture of its own, coloured by its name
    reports = [n for e in S["erecords"].values() for _, names in e.get("reports", []) for n in names]
    for name in [r["photo"] for r in S["food"]] + reports:
        with open(os.path.join(MEDIA, name), "wb") as f:
            f.write(png(hashlib.md5(name.encode()).digest()[:3]))


def next_id():
    S["seq"] += 1
    return S["seq"]


def save_upload(upload):
    filename, data = upload
    name = secrets.token_hex(8) + (os.path.splitext(filename)[1].lower() or ".png")
    with open(os.path.join(MEDIA, name), "wb") as f:
        f.write(data)
    return "/media/" + name


def web_zip(folder):
    """The zip of web/<folder>, entries named <folder>/..., built the same way each time (stable md5)."""
    buf, base = io.BytesIO(), os.path.join(HERE, "web")
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for root, dirs, files in os.walk(os.path.join(base, folder)):
            dirs.sort()
            z.writestr(zipfile.ZipInfo(os.path.relpath(root, base) + "/", (1980, 1, 1, 0, 0, 0)), b"")
            for fn in sorted(files):
                info = zipfile.ZipInfo(os.path.relpath(os.path.join(root, fn), base), (1980, 1, 1, 0, 0, 0))
                info.compress_type = zipfile.ZIP_DEFLATED
                with open(os.path.join(root, fn), "rb") as f:
                    z.writestr(info, f.read())
    return buf.getvalue()


# ---- helpers ------------------------------------------------------------------------------------

def day(days_ago):
    return date.today() - timedelta(days=days_ago)


def moment(days_ago, hhmm):
    h, m = map(int, hhmm.split(":"))
    return datetime.combine(day(days_ago), datetime.min.time()).replace(hour=h, minute=m)


def secs(dt):
    return int(time.mktime(dt.timetuple()))


def fmt(dt):
    return dt.strftime("%Y-%m-%d %H:%M:%S")


def num(p, key, default=None):
    value = p.get(key)
    if value in (None, ""):
        if default is None:
            raise ApiError(400, "参数错误：" + key)
        return default
    return int(value)


def parse_day(p, key):
    return datetime.strptime(p.get(key, "")[:10], "%Y-%m-%d").date()


def parse_time(p, key):
    return datetime.strptime(p.get(key, ""), "%Y-%m-%d %H:%M:%S")


def paging(items, p, default_size):
    """(the page's items, page, numpages, pagesize) for the page/pagesize parameters, 1-based."""
    size = max(1, num(p, "pagesize", default_size))
    page = max(1, num(p, "page", 1))
    return items[(page - 1) * size:page * size], page, max(1, math.ceil(len(items) / size)), size


def level(value):
    """0 normal, 1 high, 2 too low or very high (the colour index of a reading)."""
    return 2 if value < 3.9 or value > 11.1 else (1 if value > 7.8 else 0)


def doctor_by_mobile(mobile):
    return next((d for d in S["doctors"] if d["mobile"] == mobile), None)


def my_patients(doc):
    return [x for x in S["patients"] if x["doctor_id"] == doc["id"]]


def patient_of(doc, p):
    pid = num(p, "patient_id")
    x = next((x for x in my_patients(doc) if x["id"] == pid), None)
    if not x:
        raise ApiError(404, "患者不存在")
    return x


def of_patient(table, x):
    return [r for r in S[table] if r["patient_id"] == x["id"]]


def photo_json(x):
    return {"id": x["id"], "url": x["url"], "thumb_url": x["url"], "add_time": x["add_time"]}


def user_json(doc):
    photos = [photo_json(x) for x in S["photos"] if x["doctor_id"] == doc["id"]]
    user = {k: doc[k] for k in ("id", "mobile", "name", "sex", "doctor_no", "hospital_name", "hospital_grade",
                                "hospital_telephone", "department", "techtitle", "description", "hx_username",
                                "avatar", "in_doctorteam", "techlevel", "replyspeed", "add_time")}
    user.update(nickName=doc["name"], intro=doc["description"], photo_nbr=len(photos), photos=photos,
                comprehensive=round((doc["techlevel"] + doc["serveattitude"] + doc["replyspeed"]) / 3),
                replycount=sum(1 for m in S["msgs"] if m["from"] == doc["hx_username"]))
    return user


def patient_row(x):
    return {"patient_id": x["id"], "patient_name": x["name"], "age": x["age"], "sex": x["sex"],
            "diabetes_type": x["diabetes_type"], "avatar": x["avatar"], "hx_username": x["hx_username"],
            "hx_groupid": ""}


# ---- account (no token) -------------------------------------------------------------------------

def login(p, f, doc):
    d = doctor_by_mobile(p.get("mobile"))
    if not d or d["password"] != p.get("password"):
        raise ApiError(401, "手机号或密码错误")
    token = secrets.token_hex(16)
    S["tokens"][token] = d["id"]
    return {"bearer_token": token, "user": user_json(d)}, "登录成功"


def send_sms(p, f, doc):
    mobile, kind = p.get("mobile", ""), p.get("type", "0")
    if not re.fullmatch(r"1\d{10}", mobile):
        raise ApiError(400, "手机号格式不正确")
    if kind == "0" and doctor_by_mobile(mobile):
        raise ApiError(409, "该手机号已注册")
    if kind == "1" and not doctor_by_mobile(mobile):
        raise ApiError(404, "该手机号尚未注册")
    sms = {"id": next_id(), "mobile": mobile, "type": kind, "code": "%06d" % random.randrange(10 ** 6),
           "checked": False}
    S["sms"].append(sms)
    return {"sms_auth_code_id": sms["id"], "sms_auth_code": sms["code"]}, "验证码已发送"


def check_sms(p, kind):
    sid = num(p, "sms_auth_code_id", 0)
    sms = next((s for s in S["sms"] if s["id"] == sid and s["type"] == kind and s["mobile"] == p.get("mobile")
                and s["code"] == p.get("sms_auth_code")), None)
    if not sms:
        raise ApiError(400, "验证码错误")
    return sms


def validate_sms(p, f, doc):
    check_sms(p, "0")["checked"] = True
    return {}, "验证成功"


def register(p, f, doc):
    mobile = p.get("mobile", "")
    if doctor_by_mobile(mobile):
        raise ApiError(409, "该手机号已注册")
    if not any(s["mobile"] == mobile and s["type"] == "0" and s["checked"] for s in S["sms"]):
        raise ApiError(400, "请先验证手机号")
    if "avatar" not in f or not all(p.get(k) for k in ("password", "name", "hospital", "techtitle", "department")):
        raise ApiError(400, "注册信息不完整")
    d = {"id": max(x["id"] for x in S["doctors"]) + 1, "mobile": mobile, "password": p["password"],
         "name": p["name"], "sex": num(p, "sex", -1), "hospital_name": p["hospital"], "hospital_grade": "",
         "hospital_telephone": "", "department": p["department"], "techtitle": p["techtitle"], "description": "",
         "hx_username": "doctor" + mobile, "avatar": save_upload(f["avatar"]), "in_doctorteam": False,
         "techlevel": 0, "serveattitude": 0, "replyspeed": 0, "add_time": int(time.time())}
    d["doctor_no"] = "D%04d" % d["id"]
    S["doctors"].append(d)
    return {"id": d["id"]}, "注册成功"


def find_password(p, f, doc):
    sms = check_sms(p, "1")
    if not 6 <= len(p.get("password", "")) <= 18:
        raise ApiError(400, "密码长度必须是6到18位")
    doctor_by_mobile(sms["mobile"])["password"] = p["password"]
    S["sms"].remove(sms)
    return {}, "密码已重置，请用新密码登录"


# ---- the doctor ---------------------------------------------------------------------------------

def modify_password(p, f, doc):
    if p.get("old_password") != doc["password"]:
        raise ApiError(400, "原密码错误")
    if len(p.get("new_password", "")) < 6:
        raise ApiError(400, "新密码长度不能少于6位")
    doc["password"] = p["new_password"]
    return {}, "密码修改成功"


def update_info(p, f, doc):
    if "avatar" not in f:
        raise ApiError(400, "没有上传头像")
    doc["avatar"] = save_upload(f["avatar"])
    return {"avatar": doc["avatar"]}, "修改成功"


def feedback(p, f, doc):
    content = p.get("content", "").strip()
    if not content:
        raise ApiError(400, "意见内容不能为空")
    S["feedbacks"].append({"doctor_id": doc["id"], "content": content, "add_time": int(time.time())})
    return {}, "提交成功，感谢您的支持！"


def version_check(p, f, doc):
    def key(v):
        return [int(x) for x in re.findall(r"\d+", v or "")]
    v = S["version"]
    return {"update": 1 if key(v["version"]) > key(p.get("version")) else 0, "version": v["version"],
            "title": v["title"], "info": v["info"], "update_url": v["update_url"],
            "force_update": bool(v["force_update"])}


def album(p, f, doc):
    return {"user_photos": [photo_json(x) for x in S["photos"] if x["doctor_id"] == doc["id"]]}


def upload_image(p, f, doc):
    if "image" not in f:
        raise ApiError(400, "没有上传图片")
    x = {"id": next_id(), "doctor_id": doc["id"], "url": save_upload(f["image"]), "add_time": int(time.time())}
    S["photos"].append(x)
    return {"image_id": x["id"], "url": x["url"], "thumb_url": x["url"], "add_time": x["add_time"]}, "上传成功"


def delete_images(p, f, doc):
    ids = {int(i) for i in re.findall(r"\d+", p.get("image_id", ""))}
    mine = [x for x in S["photos"] if x["doctor_id"] == doc["id"] and x["id"] in ids]
    if not mine:
        raise ApiError(404, "图片不存在")
    for x in mine:
        S["photos"].remove(x)
    return {}, "删除成功"


def comments(p, f, doc):
    mine = sorted((r for r in S["comments"] if r["doctor_id"] == doc["id"]), key=lambda r: (r["days_ago"], -r["id"]))
    page_rows, page, numpages, size = paging(mine, p, 15)
    patients = {x["id"]: x for x in S["patients"]}
    return {"comment_list": [{"id": r["id"], "content": r["content"], "patient_name": patients[r["patient_id"]]["name"],
                              "patient_from_address": patients[r["patient_id"]]["address"],
                              "add_time": secs(moment(r["days_ago"], "10:00"))} for r in page_rows],
            "page": page, "numpages": numpages, "pagesize": size, "techlevel": doc["techlevel"],
            "serveattitude": doc["serveattitude"], "replyspeed": doc["replyspeed"]}


def hx_user_info(p, f, doc):
    people = {x["hx_username"]: x for x in S["doctors"] + S["patients"]}
    return {n: {"hx_username": n, "name": people[n]["name"] or "匿名", "avatar": people[n]["avatar"]}
            for n in p.get("hx_usernames", "").split("|") if n in people}


def get_resource(p, f, doc):
    folder = ZIPS.get(num(p, "resource_type"))
    if not folder:
        raise ApiError(404, "资源不存在")
    md5 = hashlib.md5(web_zip(folder)).hexdigest()
    return {"url": "/webzip/%s.zip" % folder, "md5": md5, "update": md5 != p.get("md5", "")}


# ---- patients and their records -----------------------------------------------------------------

def patients(p, f, doc):
    return {"patient_list": [patient_row(x) for x in my_patients(doc)]}


def patient_list(p, f, doc):
    key = p.get("search", "").strip()
    page_rows, page, numpages, _ = paging([patient_row(x) for x in my_patients(doc) if key in x["name"]], p, 15)
    return {"patient_info_list": page_rows, "page": page, "numpages": numpages}


def patient_info(p, f, doc):
    x = patient_of(doc, p)
    return {"patient_info": {k: x[k] for k in ("name", "sex", "age", "service_days", "illness_history",
                                               "diabetes_type", "hx_username", "avatar")}}


def glucose_on(x, d):
    return sorted((r for r in of_patient("glucose", x) if day(r["days_ago"]) == d), key=lambda r: r["time"])


def measured(p, f, doc):
    d, out = parse_day(p, "search_date"), []
    for x in my_patients(doc):
        readings = glucose_on(x, d)
        if readings:
            out.append({"patient_id": str(x["id"]), "patient_name": x["name"], "hx_username": x["hx_username"],
                        "avatar_thumbnail": x["avatar"],
                        "glucose_list": [{"value": r["value"], "test_time_point": TTP_NAMES[r["ttp"]],
                                          "color_tag": level(r["value"]), "memo": r["memo"],
                                          "test_time": secs(moment(r["days_ago"], r["time"]))} for r in readings]})
    page_rows, page, numpages, _ = paging(out, p, 10)
    return {"page": page, "numpages": numpages, "patient_glu_list": page_rows}


def unmeasured(p, f, doc):
    d, out = parse_day(p, "search_date"), []
    for x in my_patients(doc):
        dates = [day(r["days_ago"]) for r in of_patient("glucose", x) if day(r["days_ago"]) <= d]
        if d not in dates:
            last = max(dates, default=day(x["service_days"]))
            out.append({"patient_id": str(x["id"]), "nickname": x["name"], "hx_username": x["hx_username"],
                        "avatar_thumbnail": x["avatar"], "untest_days": max(0, (d - last).days)})
    page_rows, page, numpages, _ = paging(out, p, 10)
    return {"page": page, "numpages": numpages, "patient_untest_list": page_rows}


def week_glucose(p, f, doc):
    x, start, end, ugs = patient_of(doc, p), parse_day(p, "start_date"), parse_day(p, "end_date"), {}
    for r in sorted(of_patient("glucose", x), key=lambda r: (-r["days_ago"], r["time"])):
        if start <= day(r["days_ago"]) <= end:
            one = ugs.setdefault(day(r["days_ago"]).isoformat(), {"value_level": 0})
            one["value_level"] = max(one["value_level"], level(r["value"]))
            one.setdefault("ttp_%d" % r["ttp"], []).append(
                {"value": r["value"], "value_level": level(r["value"]), "test_device": r["device"],
                 "memo": r["memo"], "test_time": secs(moment(r["days_ago"], r["time"]))})
    return {"ugs": ugs}


def pressure(p, f, doc):
    x = patient_of(doc, p)
    readings = sorted(of_patient("pressure", x), key=lambda r: moment(r["days_ago"], r["time"]), reverse=True)
    if not readings:
        return None, "没有血压数据"
    by_date = {}
    for r in readings:
        by_date.setdefault(day(r["days_ago"]).isoformat(), []).append(
            {"id": str(r["id"]), "patient_name": x["name"], "systolic_pressure": str(r["systolic"]),
             "diastolic_pressure": str(r["diastolic"]), "heart_rate": str(r["heart_rate"]),
             "test_time": str(secs(moment(r["days_ago"], r["time"])))})
    dates, page, numpages, size = paging(list(by_date), p, 10)  # paged by dates: each page holds whole dates
    return {"page": page, "pagesize": size, "numpages": numpages, "dates": dates,
            "allValues": [by_date[d] for d in dates]}


def hba1c(p, f, doc):
    x = patient_of(doc, p)
    page_rows, page, numpages, _ = paging(sorted(of_patient("hba1c", x), key=lambda r: r["days_ago"]), p, 5)
    return {"page": page, "numpages": numpages,
            "list": [{"id": r["id"], "hbA1c": {"value": str(r["value"]), "date": day(r["days_ago"]).isoformat()}}
                     for r in page_rows]}


def erecord(p, f, doc):
    e = S["erecords"].get(str(patient_of(doc, p)["id"]), {})
    return {"reportsList": [{day(n).isoformat(): [{"url": "/media/" + x, "thumb_url": "/media/" + x} for x in names]}
                            for n, names in e.get("reports", [])],
            "baseData": e.get("baseData"), "checkData": e.get("checkData"), "lifeHabit": e.get("lifeHabit")}


def advice(p, f, doc):
    a = S["advice"].get(str(patient_of(doc, p)["id"]), {})
    return {k: a.get(k) for k in ("diet", "sport", "other", "gluTarget", "preTarget")}


def sport(p, f, doc):
    x, begin, end = patient_of(doc, p), parse_time(p, "begin_time"), parse_time(p, "end_time")
    records = sorted(((moment(r["days_ago"], r["time"]), r) for r in of_patient("sport", x)), key=lambda t: t[0],
                     reverse=True)
    steps = sorted(((moment(r["days_ago"], "20:00"), r) for r in of_patient("pedometer", x)), key=lambda t: t[0],
                   reverse=True)
    older = [t for t, _ in records + steps if t < begin]
    return {"sport_records": [{"id": r["id"], "name": r["name"], "begin_time": fmt(t), "duration": r["duration"],
                               "calories": r["calories"]} for t, r in records if begin <= t <= end],
            "pedometer": [{"date": t.date().isoformat(), "steps": r["steps"], "duration": r["duration"],
                           "distance": r["distance"], "calories": r["calories"], "last_update": fmt(t)}
                          for t, r in steps if begin.date() <= t.date() <= end.date()],
            "prev_time_point": fmt(max(older)) if older else None}


def food(p, f, doc):
    meals = of_patient("food", patient_of(doc, p))
    page_days, page, numpages, _ = paging(sorted({r["days_ago"] for r in meals}), p, 10)
    history = {}
    for n in page_days:
        by_time = history.setdefault(day(n).isoformat(), {})
        for r in meals:
            if r["days_ago"] == n:
                by_time.setdefault(str(r["ttp"]), []).append(
                    {"id": r["id"], "memo": r["memo"], "dosage": r["dosage"], "food_kinds": r["kinds"],
                     "food_image": "/media/" + r["photo"], "food_img_thumbnail": "/media/" + r["photo"],
                     "food_img_list_thumbnail": "/media/" + r["photo"] + "?list"})
    # pagesize carries the number of pages: the screen shows "more" while page < pagesize
    return {"food_history": history, "eat_time_point_map": S["ttp_map"], "page": page, "pagesize": numpages}


# ---- discover -----------------------------------------------------------------------------------

def wikis(p, f, doc):
    cates = {int(c) for c in re.findall(r"\d+", p.get("cate", ""))}
    only_me = p.get("only_me") in ("1", "true")
    names = {d["id"]: d["name"] for d in S["doctors"]}
    chosen = [r for r in sorted(S["wikis"], key=lambda r: (r["days_ago"], r["id"]))
              if (not cates or r["cate_id"] in cates) and (not only_me or r["doctor_id"] == doc["id"])]
    page_rows, page, numpages, _ = paging(chosen, p, 10)
    return {"page": page, "numpages": numpages,
            "wikis": [{"wiki_id": r["id"], "wiki_title": r["title"], "wiki_excerpt": r["excerpt"], "wiki_cover": SAMPLE,
                       "wiki_author": r["author"] or names.get(r["doctor_id"], ""), "cate_id": r["cate_id"],
                       "update_time": secs(moment(r["days_ago"], "09:00"))} for r in page_rows]}


def cates(p, f, doc):
    return {"cates": S["cates"]}


# ---- IM -----------------------------------------------------------------------------------------

def msg_json(m):
    return {k: (str(m[k]) if k == "msg_id" else m[k])
            for k in ("msg_id", "from", "to", "chat_type", "type", "body", "attrs", "msg_time")}


def msg_history(p, f, doc):
    me, other = doc["hx_username"], p.get("to_hxusers", "")
    group = p.get("chat_type") == "2"
    cursor = num(p, "from_hx_msgid", 0)
    older = sorted((m for m in S["msgs"] if (m["to"] == other if group else {m["from"], m["to"]} == {me, other})
                    and (not cursor or m["msg_id"] < cursor)), key=lambda m: m["msg_id"], reverse=True)
    page = older[:num(p, "limit", 10)]
    return {"remain": len(older) - len(page),
            "msgs": [{"hx_msgid": str(m["msg_id"]), "msg_content": m["body"], "msg_time": m["msg_time"] // 1000,
                      "from_hxuser": m["from"], "to_hxuser": m["to"],
                      "msg_ext": dict(m["attrs"], msg_content_type=YJK_TYPES.get(m["type"], 2))} for m in page]}


def im_login(p, f, doc):
    name = p.get("username", "")
    if not any(x["hx_username"] == name for x in S["doctors"] + S["patients"]) or p.get("password") != name[-9:-1]:
        raise ApiError(401, "用户名或密码错误")
    S["im_logins"][name] = secrets.token_hex(8)  # the latest login of the account; older ones get a conflict
    return {"login": S["im_logins"][name]}


def im_logout(p, f, doc):
    return {}


def im_send(p, f, doc):
    if not p.get("from") or not p.get("to"):
        raise ApiError(400, "参数错误")
    m = {"msg_id": max((m["msg_id"] for m in S["msgs"]), default=0) + 1, "from": p["from"], "to": p["to"],
         "chat_type": num(p, "chat_type", 1), "type": p.get("type", "txt"), "body": p.get("body", ""),
         "attrs": json.loads(p.get("attrs") or "{}"), "msg_time": int(time.time() * 1000)}
    S["msgs"].append(m)
    return {"msg_id": str(m["msg_id"]), "msg_time": m["msg_time"]}


def im_messages(p, f, doc):
    name, partner, after = p.get("username"), p.get("with"), num(p, "after", 0)
    if p.get("login") and p["login"] != S["im_logins"].get(name, p["login"]):
        raise ApiError(409, "conflict: logged in on another device")
    return {"msgs": [msg_json(m) for m in S["msgs"] if m["msg_id"] > after and name in (m["from"], m["to"])
                     and (not partner or partner in (m["from"], m["to"]))]}


# ---- crash reports and test routes --------------------------------------------------------------

def crash_reports(p, f, doc):
    return {"reports": S["crashes"]}


def stub_reset(p, f, doc):
    reset()
    return {}


def stub_version(p, f, doc):
    S["version"] = {"version": p.get("version", ""), "title": p.get("title", ""), "info": p.get("info", ""),
                    "update_url": p.get("update_url", ""),
                    "force_update": p.get("force_update", "").lower() in ("1", "true")}
    return S["version"]


def stub_feedbacks(p, f, doc):
    return {"feedbacks": S["feedbacks"]}


def stub_sms(p, f, doc):
    """The codes sent to a mobile, newest last (what the phone would have received)."""
    return {"sms": [s for s in S["sms"] if s["mobile"] == p.get("mobile")]}


def stub_ping(p, f, doc):
    return {"stub": True}


# path -> (handler, needs a bearer_token)
ROUTES = {
    "/is_api/u/doctor_login_by_mobile/": (login, False),
    "/is_api/u/send_sms_auth_code/": (send_sms, False),
    "/is_api/u/validate_sms_auth_code/": (validate_sms, False),
    "/is_api/u/doctor_register/": (register, False),
    "/is_api/u/doctor_find_password/": (find_password, False),
    "/is_api/u/doctor_modify_password/": (modify_password, True),
    "/is_api/u/doctor_update_info/": (update_info, True),
    "/is_api/u/doctor_feedback/": (feedback, True),
    "/is_api/app_version_check/": (version_check, True),
    "/is_api/doctor/doctor_get_album/": (album, True),
    "/is_api/doctor/doctor_upload_image/": (upload_image, True),
    "/is_api/doctor/doctor_delete_images/": (delete_images, True),
    "/is_api/doctor/doctor_get_comment_list/": (comments, True),
    "/is_api/get_hx_user_info/": (hx_user_info, True),
    "/is_api/get_resource/": (get_resource, True),
    "/is_api/get_patients/": (patients, True),
    "/is_api/doctor/doctor_get_patient_list/": (patient_list, True),
    "/is_api/doctor/doctor_get_patient_info/": (patient_info, True),
    "/is_api/doctor/doctor_get_my_patient_glucose_by_date_for_app/": (measured, True),
    "/is_api/doctor/doctor_get_my_patient_untest_by_date_for_app/": (unmeasured, True),
    "/is_api/doctor/doctor_get_userglucoses_of_patient_by_patient_id/": (week_glucose, True),
    "/is_api/doctor/doctor_get_bloodpressures_of_patient/": (pressure, True),
    "/is_api/doctor/doctor_get_hba1c_of_patient/": (hba1c, True),
    "/is_api/doctor/doctor_get_erecord_of_patient/": (erecord, True),
    "/is_api/doctor/doctor_get_advice_of_patient/": (advice, True),
    "/is_api/doctor/doctor_get_sport_records_of_patient/": (sport, True),
    "/is_api/doctor/doctor_get_food_history_of_patient/": (food, True),
    "/is_api/get_wikis/": (wikis, True),
    "/is_api/get_wiki_cates/": (cates, True),
    "/is_api/api_get_hx_msg_history/": (msg_history, True),
    "/im/login": (im_login, False),
    "/im/logout": (im_logout, False),
    "/im/send": (im_send, False),
    "/im/messages": (im_messages, False),
    "/crash/reports": (crash_reports, False),
    "/stub/reset": (stub_reset, False),
    "/stub/version": (stub_version, False),
    "/stub/feedbacks": (stub_feedbacks, False),
    "/stub/sms": (stub_sms, False),
    "/stub/ping": (stub_ping, False),
}


# ---- HTTP ---------------------------------------------------------------------------------------

def parse_params(query, ctype, body):
    """Parameters from the query string and an urlencoded or multipart body; files as (filename, bytes)."""
    p, files = dict(urllib.parse.parse_qsl(query, keep_blank_values=True)), {}
    if ctype.startswith("application/x-www-form-urlencoded"):
        p.update(urllib.parse.parse_qsl(body.decode("utf-8"), keep_blank_values=True))
    elif ctype.startswith("multipart/form-data"):
        msg = BytesParser(policy=policy.HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
        for part in msg.iter_parts():
            name, data = part.get_param("name", header="content-disposition"), part.get_payload(decode=True)
            if part.get_filename():
                files[name] = (part.get_filename(), data)
            else:
                p[name] = data.decode("utf-8")
    return p, files


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if url.path.startswith("/media/"):
            name = os.path.basename(url.path)
            path = os.path.join(MEDIA, name)
            if name and os.path.isfile(path):
                with open(path, "rb") as f:
                    return self.send(200, f.read(), "image/png" if name.endswith(".png") else "image/jpeg")
        elif url.path.startswith("/webzip/") and url.path[8:-4] in ZIPS.values():
            return self.send(200, web_zip(url.path[8:-4]), "application/zip")
        crash = re.fullmatch(r"/crash/api/(\w+)/store/", url.path)
        if crash:
            return self.store_crash(crash.group(1), body)
        route = ROUTES.get(url.path)
        if not route:
            return self.reply(404, {"code": 404, "msg": "接口不存在"})
        handler, needs_token = route
        with LOCK:
            try:
                p, files = parse_params(url.query, self.headers.get("Content-Type", ""), body)
                doc = None
                if needs_token:
                    doc = next((d for d in S["doctors"] if d["id"] == S["tokens"].get(p.get("bearer_token"))), None)
                    if not doc:
                        raise ApiError(403, "登录已失效，请重新登录")
                out = handler(p, files, doc)
                data, msg = out if isinstance(out, tuple) else (out, "成功")
                answer = {"code": 200, "msg": msg, "data": data}
            except ApiError as e:
                answer = {"code": e.code, "msg": e.msg}
            except (KeyError, ValueError, TypeError):
                traceback.print_exc()
                answer = {"code": 400, "msg": "参数错误"}
        self.reply(200, answer)

    do_POST = do_GET

    def store_crash(self, project, body):
        auth = self.headers.get("X-Sentry-Auth", "")
        if "sentry_key=" not in auth:
            return self.reply(401, {"code": 401, "msg": "缺少 X-Sentry-Auth"})
        try:
            event = json.loads(body.decode("utf-8"))
        except ValueError:
            return self.reply(400, {"code": 400, "msg": "参数错误"})
        event.update(project=project, auth=auth)
        with LOCK:
            S["crashes"].append(event)
        self.reply(200, {"code": 200, "msg": "成功", "data": {"id": event.get("event_id")}})

    def reply(self, status, answer):
        self.send(status, json.dumps(answer, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def send(self, status, data, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


class V6Server(ThreadingHTTPServer):
    address_family = socket.AF_INET6


def answers():
    opener = urllib.request.build_opener(urllib.request.ProxyHandler({}))
    try:
        with opener.open("http://127.0.0.1:%d/stub/ping" % PORT, timeout=1) as r:
            return json.load(r).get("code") == 200
    except (OSError, ValueError):
        return False


def ensure():
    if answers():
        return
    log = open(os.path.join(tempfile.gettempdir(), "doctor-stub-server-%d.log" % PORT), "ab")
    subprocess.Popen([sys.executable, os.path.abspath(__file__)], stdin=subprocess.DEVNULL, stdout=log,
                     stderr=log, start_new_session=True)
    deadline = time.time() + 20
    while not answers():
        if time.time() > deadline:
            sys.exit("the stub server did not start, see " + log.name)
        time.sleep(0.1)


def serve():
    global MEDIA
    MEDIA = tempfile.mkdtemp(prefix="doctor-stub-media-")
    reset()
    servers = [ThreadingHTTPServer(("127.0.0.1", PORT), Handler)]
    try:  # localhost may resolve to ::1 first
        servers.append(V6Server(("::1", PORT), Handler))
    except OSError:
        pass
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print("stub server on http://localhost:%d" % PORT, flush=True)
    servers[0].serve_forever()


if __name__ == "__main__":
    ensure() if "--ensure" in sys.argv else serve()
