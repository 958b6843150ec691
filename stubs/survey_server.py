#!/usr/bin/env python3
"""Stand-in for the activation server and the API server that the app talks to.

It serves both on localhost, from the plain files beside it: data.json (observers, the
organization's credits, the surveys and their surveyed objects) and surveys/<id>/ (each survey's
page, zipped on request). Every request must carry the client's signature and an expiry in the
future. Responses and credits live in memory for as long as the process runs.

    python3 stubs/survey_server.py [PORT]     (PORT 8080 by default; 0 picks a free one)
"""
import base64
import hashlib
import io
import json
import os
import sys
import time
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
# The secret that VemoClient signs with.
SECRET = "YOUR_SECRET_KEY"

with open(os.path.join(HERE, "data.json")) as f:
    DATA = json.load(f)
RESPONSES = {}  # survey uid -> responses posted to /<uid>/auth


def signature(method, path, params, body):
    signed = "".join(name + "=" + params[name] for name in sorted(params) if name != "s")
    digest = hashlib.sha256((SECRET + method + path + signed + body).encode("utf-8")).digest()
    return base64.b64encode(digest).decode("ascii")[:43]


def refusal(error_id, message):
    return {"isSuccess": False, "error_id": error_id, "message": message}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, payload, headers=()):
        data = payload if isinstance(payload, bytes) else json.dumps(payload).encode("utf-8")
        self.send_response(status)
        for name, value in headers:
            self.send_header(name, value)
        if not isinstance(payload, bytes):
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_any(self):
        url = urlsplit(self.path)
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8") if length else ""
        download = self.command == "GET" and url.path == "/surveys/download_surveys"

        error = None
        if params.get("s") != signature(self.command, url.path, params, body):
            error = refusal("E401", "The request signature is invalid.")
        elif not params.get("e", "").isdigit() or int(params["e"]) < time.time():
            error = refusal("E402", "The request has expired.")
        elif download:
            error = self.survey_refusal(params)
        if error and download:
            return self.answer(403, refusal("E403", "Forbidden"),
                               [("brimelix_error_message", json.dumps(error))])
        if error:
            return self.answer(200, error)

        route = (self.command, url.path)
        if route == ("GET", "/devices/activate"):
            return self.answer(200, self.activate(params))
        if download:
            return self.answer(200, self.survey_zip(params["survey_id"]),
                               [("Content-Type", "application/zip")])
        if route == ("GET", "/surveys/surveyed_objects"):
            refused = self.survey_refusal(params)
            objects = DATA["surveys"][params["survey_id"]]["objects"] if not refused else []
            return self.answer(200, refused or {str(i): o for i, o in enumerate(objects)})
        if route == ("GET", "/organizations/org_responses_credits"):
            return self.answer(200, self.credits(params))
        if route == ("GET", "/organizations/debit_org_response_credits"):
            return self.answer(200, self.debit(params))
        parts = url.path.strip("/").split("/")
        if self.command == "POST" and len(parts) == 2 and parts[1] == "auth":
            return self.answer(200, self.store_responses(parts[0], body))
        self.answer(404, refusal("E404", "No such resource: " + self.command + " " + url.path))

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = handle_any

    def activate(self, params):
        email = params.get("user_name", "")
        observer = DATA["observers"].get(email)
        if observer is None:
            return refusal("E101", "No observer is registered as " + email + ".")
        if params.get("activation_code") != observer["act_code"]:
            return refusal("E102", "The activation code is wrong.")
        surveys = {sid: {key: DATA["surveys"][sid][key] for key in ("survey_name", "uid", "spec")}
                   for sid in observer["surveys"]}
        return {"isSuccess": True, "message": "Device activated.", "survey_metadata": surveys,
                "observer": {"email": email, "name": observer["name"], "act_code": observer["act_code"]},
                "org_id": observer["organization"]}

    def survey_refusal(self, params):
        observer = DATA["observers"].get(params.get("email"))
        if observer is None or params.get("survey_id") not in observer["surveys"]:
            return refusal("E403", "This survey is not assigned to you.")
        return None

    def survey_zip(self, survey_id):
        folder = os.path.join(HERE, "surveys", survey_id)
        buffer = io.BytesIO()
        with zipfile.ZipFile(buffer, "w", zipfile.ZIP_DEFLATED) as archive:
            for name in sorted(os.listdir(folder)):
                archive.write(os.path.join(folder, name), survey_id + "/" + name)
        return buffer.getvalue()

    def credits(self, params):
        organization = DATA["organizations"].get(params.get("organization"))
        survey = DATA["surveys"].get(params.get("survey_id"))
        if organization is None or survey is None:
            return refusal("E201", "Unknown organization or survey.")
        if survey["archived"]:
            return {"isSuccess": True, "survey_archived": True}
        return {"isSuccess": True, "response_credits": organization["credits"]}

    def debit(self, params):
        organization = DATA["organizations"].get(params.get("organization"))
        amount = params.get("debit_responses", "")
        if organization is None or not amount.isdigit():
            return refusal("E202", "Unknown organization or amount.")
        if int(amount) > organization["credits"]:
            return refusal("E203", "The response credits don't cover this debit.")
        organization["credits"] -= int(amount)
        return {"isSuccess": True}

    def store_responses(self, uid, body):
        survey = next((s for s in DATA["surveys"].values() if s["uid"] == uid), None)
        if survey is None:
            return refusal("E204", "Unknown survey.")
        if survey["archived"]:
            return {"message": json.dumps({"survey_archived": True})}
        responses = json.loads(body)
        RESPONSES.setdefault(uid, []).extend(responses)
        return {"message": json.dumps({"created": len(responses)})}


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("Survey server stand-in listening on http://localhost:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
